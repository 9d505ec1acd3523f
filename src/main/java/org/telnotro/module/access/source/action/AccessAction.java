/*
 * Registers, through the WDKAction annotation, a logout handler that passes the current request
 * and response to AccessCore.forward2Logout. The action itself keeps no state.
 */
package org.telnotro.module.access.source.action;

import org.telnotro.core.base.BaseAction;
import org.telnotro.core.env.context.HttpContext;
import org.telnotro.core.spring.annotation.WDKAction;
import org.telnotro.module.access.source.AccessCore;

@WDKAction(name = "access.login")
public class AccessAction extends BaseAction {

    public AccessAction() {

    }

    /**
     * 跳转到认证服务的登出地址
     */
    public void logout(HttpContext ctx) throws Exception {
        AccessCore.forward2Logout(ctx.getRequest(), ctx.getResponse());
    }

}
