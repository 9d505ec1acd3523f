/*
 * Declares the single sign-on client hook that turns a session user from the authentication
 * service into a local session user.
 */
package org.telnotro.core.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登录客户端（access 模块，配置 access.authen.client 指定实现类）：由认证服务的会话用户创建本地会话用户
 */
public abstract class BaseAuthenClient {

	public abstract BaseSessionUser createSessionUser(HttpServletRequest request, HttpServletResponse response, BaseSessionUser bsu);
}
