/*
 * Names a service method and holds its parameter list, which callers fill in place through the
 * live list returned by getParams.
 */
package org.telnotro.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务方法：参数按调用位置排列，位置0为ServiceContext
 */
public class ServiceMethodBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private List<ServiceMethodParamBean> params = new ArrayList<ServiceMethodParamBean>();

	public ServiceMethodBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<ServiceMethodParamBean> getParams() {
		return params;
	}
}
