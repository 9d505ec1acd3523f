/*
 * Declares the service service.wdk.oauth, which the WDKService annotation binds to
 * OAuthServiceImpl. It checks either an app_key alone or an app_key with its app_secret, and
 * reports the outcome in a ServiceResultBean.
 */
package org.telnotro.module.oauth2.source.handler.service;

import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.annotation.WDKService;

/**
 * 统一认证的应用登记服务 service.wdk.oauth：校验接入应用的 app_key 与 app_secret（表 wdk_oauth_app）
 */
@WDKService(name = "service.wdk.oauth", target = "org.telnotro.module.oauth2.source.handler.service.OAuthServiceImpl", group = "wdk")
public interface OAuthService {

	public ServiceResultBean verifyOAuth2AppKey(ServiceContext context, String app_key);

	public ServiceResultBean verifyOAuth2AppSecret(ServiceContext context, String app_key, String app_secret);
}
