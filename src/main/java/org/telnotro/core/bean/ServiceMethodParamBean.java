/*
 * Holder for one parameter name, set only in the constructor and read back by getParam_name.
 */
package org.telnotro.core.bean;

import java.io.Serializable;

/**
 * 服务方法参数
 */
public class ServiceMethodParamBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String param_name;

	public ServiceMethodParamBean(String param_name) {
		this.param_name = param_name;
	}

	public String getParam_name() {
		return param_name;
	}
}
