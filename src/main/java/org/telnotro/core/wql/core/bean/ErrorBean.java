/*
 * Carries one WQL execution error as a code and a description, both defaulting to "", and prints
 * them as "[code]description" for logs and error lists.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;

/**
 * WQL执行错误信息
 */
public class ErrorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code = "";			//错误编码
	private String description = "";	//错误描述

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String toString() {
		return "[" + code + "]" + description;
	}
}
