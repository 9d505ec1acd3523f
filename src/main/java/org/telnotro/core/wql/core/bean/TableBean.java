/*
 * Holds one row of the table index: owning module, table name, Chinese name, whether the table is
 * cached or is a temporary-table template, and a remark. Strings start as "" and both flags as
 * false, so a new bean reads as an uncached, non-template table with no text.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;

/**
 * 表索引中的一行
 */
public class TableBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String modulename = "";	//所属模块
	private String tablename = "";	//表名
	private String cnname = "";		//中文名
	private boolean buffer = false;	//是否缓存
	private boolean template = false;	//是否临时表模板
	private String remark = "";		//备注

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public boolean isBuffer() {
		return buffer;
	}

	public void setBuffer(boolean buffer) {
		this.buffer = buffer;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
