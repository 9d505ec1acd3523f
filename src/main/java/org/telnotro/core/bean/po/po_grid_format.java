/*
 * Holds one person's saved layout for a grid: person id, grid code, the field style text and
 * creation time, all settable after construction.
 */
package org.telnotro.core.bean.po;

import java.io.Serializable;

import net.sf.json.JSONObject;

/**
 * 个人表格格式 wdk_grid_format（fieldstyle 为字段样式的 JSON 数组文本）
 */
public class po_grid_format implements Serializable {

	private static final long serialVersionUID = 1L;

	private String personid;
	private String gridcode;
	private String fieldstyle;
	private String createdt;

	public po_grid_format() {
	}

	/** 由 WQL 查询行构造（键为小写列名）；行为 null 时字段为空 */
	public po_grid_format(JSONObject row) {
		// A null row leaves all four fields null, so a lookup that found nothing can be wrapped
		// without a check.
		if (row == null) {
			return;
		}
		personid = row.optString("personid");
		gridcode = row.optString("gridcode");
		// Kept as raw text; parsing it into a JSON array is left to the reader.
		fieldstyle = row.optString("fieldstyle");
		createdt = row.optString("createdt");
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getGridcode() {
		return gridcode;
	}

	public void setGridcode(String gridcode) {
		this.gridcode = gridcode;
	}

	public String getFieldstyle() {
		return fieldstyle;
	}

	public void setFieldstyle(String fieldstyle) {
		this.fieldstyle = fieldstyle;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}
}
