/*
 * Holds one grid definition row: code, name, type, data type, data source, import handler and
 * creation time, all as strings. It is built empty for use with setters, or straight from a query
 * row whose keys are lower-case column names.
 */
package org.telnotro.core.bean.po;

import java.io.Serializable;

import net.sf.json.JSONObject;

/**
 * 表格定义 wdk_grid（datatype：0 静态，1 动态）
 */
public class po_grid implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gridcode;
	private String gridname;
	private String gridtype;
	/**
	 * Stored as text without validation, so values beyond the documented codes pass through
	 * unchanged.
	 */
	private String datatype;
	private String datasource;
	private String importhandler;
	private String createdt;

	/**
	 * Leaves every field null, unlike the row constructor, which fills in empty strings.
	 */
	public po_grid() {
	}

	/** 由 WQL 查询行构造（键为小写列名） */
	public po_grid(JSONObject row) {
		// optString yields an empty string for a missing key, so absent columns become "" rather
		// than null; a null row throws NullPointerException.
		gridcode = row.optString("gridcode");
		gridname = row.optString("gridname");
		gridtype = row.optString("gridtype");
		datatype = row.optString("datatype");
		datasource = row.optString("datasource");
		importhandler = row.optString("importhandler");
		createdt = row.optString("createdt");
	}

	public String getGridcode() {
		return gridcode;
	}

	public void setGridcode(String gridcode) {
		this.gridcode = gridcode;
	}

	public String getGridname() {
		return gridname;
	}

	public void setGridname(String gridname) {
		this.gridname = gridname;
	}

	public String getGridtype() {
		return gridtype;
	}

	public void setGridtype(String gridtype) {
		this.gridtype = gridtype;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getImporthandler() {
		return importhandler;
	}

	public void setImporthandler(String importhandler) {
		this.importhandler = importhandler;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}
}
