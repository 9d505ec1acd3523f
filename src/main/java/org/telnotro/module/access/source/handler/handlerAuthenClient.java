/*
 * Supplies the session user for the authentication client by returning the given BaseSessionUser
 * unchanged. The existing comments mark where richer user data could be built.
 */
package org.telnotro.module.access.source.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telnotro.core.base.BaseAuthenClient;
import org.telnotro.core.base.BaseSessionUser;

public class handlerAuthenClient extends BaseAuthenClient {

    @Override
    public BaseSessionUser createSessionUser(HttpServletRequest request, HttpServletResponse response, BaseSessionUser bsu) {

        //可以拓展，继承BaseSessionUser，在这里设置更深入的基础单元（谨慎设置深入几何多的数据，因为缓存处理占内存）
        //这里，可以去请求其他相关的认证登录数据

        return bsu;

    }

}
