/*
 * Context passed to service methods: it fixes the type to "service", carries the caller's trace
 * id, and adds app key and secret fields beside the inherited parameter map.
 */
package org.telnotro.core.env.context;

import org.telnotro.core.env.base.BaseContext;

/**
 * 服务调用上下文，服务方法的第一个参数
 */
public class ServiceContext extends BaseContext {

	private static final long serialVersionUID = 1L;

	private String app_key;

	private String app_secret;

	public ServiceContext(String traceid) {
		super();
		this.type = "service";
		this.traceid = traceid;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public String getApp_secret() {
		return app_secret;
	}

	public void setApp_secret(String app_secret) {
		this.app_secret = app_secret;
	}
}
