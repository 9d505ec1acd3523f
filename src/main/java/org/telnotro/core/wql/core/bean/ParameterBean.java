/*
 * Immutable value for one bound SQL parameter: its name, type domain and text value. Null type and
 * value are stored as "", so binding code can call string methods on both.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;

/**
 * SQL绑定参数，对应SQL中的一个 ?
 */
public class ParameterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;	//参数名
	private String type;	//类型域，C_ 开头为CLOB
	private String value;	//参数值

	public ParameterBean(String name, String type, String value) {
		this.name = name;
		this.type = type == null ? "" : type;
		this.value = value == null ? "" : value;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "(" + type + ")=" + value;
	}
}
