/*
 * Mutable holder for one system parameter's code and value, both plain strings, set and read
 * through getters and setters.
 */
package org.telnotro.core.bean.po;

import java.io.Serializable;

/**
 * 系统参数 wdk_sysparam
 */
public class po_sysparam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pcode;
	private String pvalue;

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getPvalue() {
		return pvalue;
	}

	public void setPvalue(String pvalue) {
		this.pvalue = pvalue;
	}
}
