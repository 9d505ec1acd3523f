/*
 * Describes one field of a WQLObject or WQLData. It is either a table column wrapping an
 * XLSTableRow, or an expanded name field derived from a code model, which has no row. Accessors
 * that read the row (param, type, default value) return "" when it is absent, so callers need not
 * tell the two kinds apart. isJoinfield asks WQLModule whether an expanded field's code model can
 * be joined.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;

/**
 * WQLObject/WQLData 的字段：表字段（包装XLSTableRow）或由代码模型扩展出的名称字段
 */
public class WQLDataField implements Serializable {

	private static final long serialVersionUID = 1L;

	private XLSTableRow row;			//表字段定义，扩展字段为null
	private String tablealias = "";		//表别名，T0为主表，T1..为关联的代码模型表
	private boolean expand = false;		//是否代码模型扩展字段
	private String enname = "";			//英文名
	private String cnname = "";			//中文名
	private String module = "";			//代码模型
	private String sourcefield = "";	//来源数据库字段
	private String namefield = "";		//显示名称字段

	public WQLDataField() {
	}

	/**
	 * A plain field named enname reads from the database column of the same name.
	 */
	public WQLDataField(String enname) {
		this.enname = enname;
		this.sourcefield = enname;
	}

	/**
	 * Copies the names and code model from the row and uses its English name as the source column;
	 * row must not be null.
	 */
	public WQLDataField(XLSTableRow row) {
		this.row = row;
		this.enname = row.getEnname();
		this.cnname = row.getCnname();
		this.module = row.getModule();
		this.sourcefield = row.getEnname();
	}

	/**
	 * 是否关联字段：扩展字段所属的代码模型可以关联查询时，WQLObject生成 LEFT JOIN，
	 * 名称直接从关联表别名读取
	 */
	public boolean isJoinfield() {
		// Only expanded fields with a non-blank code model qualify, and that model must exist and
		// report canJoin.
		if (!expand || module == null || "".equals(module.trim())) {
			return false;
		}
		WQLModule wm = WQLModule.getWQLModule(module);
		return wm != null && wm.canJoin();
	}

	public String getParam() {
		return row == null ? "" : row.getParam();
	}

	public String getType() {
		return row == null ? "" : row.getType();
	}

	public String getDefaultvalue() {
		if (row == null || row.getDefaultvalue() == null) {
			return "";
		}
		return row.getDefaultvalue();
	}

	public String getTablealias() {
		return tablealias;
	}

	public void setTablealias(String tablealias) {
		this.tablealias = tablealias;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public String getEnname() {
		return enname;
	}

	public void setEnname(String enname) {
		this.enname = enname;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getSourcefield() {
		return sourcefield;
	}

	public void setSourcefield(String sourcefield) {
		this.sourcefield = sourcefield;
	}

	public String getNamefield() {
		return namefield;
	}

	public void setNamefield(String namefield) {
		this.namefield = namefield;
	}
}
