/*
 * Both checks look up wdk_oauth_app through the shared verify helper. One matches app_key alone,
 * and the other matches app_key and app_secret together.
 */
package org.telnotro.module.oauth2.source.handler.service;

import org.telnotro.core.base.BaseService;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.wql.core.bean.WQLObject;

/**
 * service.wdk.oauth：在已登记的应用（wdk_oauth_app）中查找 app_key，或 app_key 与 app_secret 的组合
 */
public class OAuthServiceImpl extends BaseService implements OAuthService {

	public ServiceResultBean verifyOAuth2AppKey(ServiceContext context, String app_key) {
		return verify("app_key=?", new String[] { app_key }, "应用未登记");
	}

	public ServiceResultBean verifyOAuth2AppSecret(ServiceContext context, String app_key, String app_secret) {
		return verify("app_key=? and app_secret=?", new String[] { app_key, app_secret }, "应用密钥错误");
	}

	private ServiceResultBean verify(String wql, String[] params, String desc) {
		ServiceResultBean srb = new ServiceResultBean();
		// On a match, the bean is returned just as it was constructed. Only a miss marks it failed
		// and sets the message, so callers read the outcome from the bean; nothing is thrown.
		if (WQLObject.getWQLObject("wdk_oauth_app").query(wql, params, "app_key").uniqueResult(0) == null) {
			srb.setFailure();
			srb.setDesc(desc);
		}
		return srb;
	}
}
