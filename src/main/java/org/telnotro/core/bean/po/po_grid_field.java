/*
 * Read-only view of one grid field row: each column of the query row is copied to a string field
 * at construction and exposed through a getter, with no setters.
 */
package org.telnotro.core.bean.po;

import java.io.Serializable;

import net.sf.json.JSONObject;

/**
 * 表格字段 wdk_grid_field
 */
public class po_grid_field implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gridcode;
	private String fieldcode;
	private String fieldname;
	private String width;
	private String align;
	private String dataformat;
	private String datatype;
	/**
	 * Flag columns such as ishidden, isfrozen, issort and ismerge stay as raw text; interpreting
	 * them is left to callers.
	 */
	private String ishidden;
	private String isfrozen;
	private String issort;
	private String ismerge;
	/**
	 * Also kept as text; comparing two of these values compares strings, so "10" sorts before "9".
	 */
	private String ordercode;
	private String parentid;

	/** 由 WQL 查询行构造（键为小写列名） */
	public po_grid_field(JSONObject row) {
		// Missing keys read as empty strings through optString; a null row throws
		// NullPointerException at this first read.
		gridcode = row.optString("gridcode");
		fieldcode = row.optString("fieldcode");
		fieldname = row.optString("fieldname");
		width = row.optString("width");
		align = row.optString("align");
		dataformat = row.optString("dataformat");
		datatype = row.optString("datatype");
		ishidden = row.optString("ishidden");
		isfrozen = row.optString("isfrozen");
		issort = row.optString("issort");
		ismerge = row.optString("ismerge");
		ordercode = row.optString("ordercode");
		parentid = row.optString("parentid");
	}

	public String getGridcode() {
		return gridcode;
	}

	public String getFieldcode() {
		return fieldcode;
	}

	public String getFieldname() {
		return fieldname;
	}

	public String getWidth() {
		return width;
	}

	public String getAlign() {
		return align;
	}

	public String getDataformat() {
		return dataformat;
	}

	public String getDatatype() {
		return datatype;
	}

	public String getIshidden() {
		return ishidden;
	}

	public String getIsfrozen() {
		return isfrozen;
	}

	public String getIssort() {
		return issort;
	}

	public String getIsmerge() {
		return ismerge;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public String getParentid() {
		return parentid;
	}
}
