/*
 * Declares two account checks for the authentication server: by name, password and extra
 * parameter, or by login name alone.
 */
package org.telnotro.core.base;

/**
 * 统一认证服务端的账号校验（oauth2 模块，配置 access.authen.server 指定实现类）；
 * 校验失败时抛出 RuntimeException，其消息显示在登录页
 */
public abstract class BaseAuthenServer {

	public abstract BaseSessionUser verifyAccount(String loginname, String loginpwd, String loginparam);

	public abstract BaseSessionUser verifyAccountByLoginName(String loginname);
}
