/*
 * Holds one data type definition: a type-domain code, its category and a map of column types per
 * database. The map is keyed by database type in upper case, so lookups ignore the caller's case.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 数据类型定义：类型域编码及其在各数据库中的字段类型
 */
public class DataTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName = "";	//类型域编码
	private String fieldType = "";	//字段类型分类，取值见 DataType._STRING 等
	private String desc = "";		//说明
	private HashMap<String, String> fieldValue = new HashMap<String, String>();	//数据库类型 -> 字段类型

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The key is upper-cased to match setFieldValue, so "mysql" and "MYSQL" find the same entry. A
	 * null or unknown database type returns null.
	 */
	public String getFieldValue(String dbtype) {
		if (dbtype == null) {
			return null;
		}
		return fieldValue.get(dbtype.toUpperCase());
	}

	public void setFieldValue(String dbtype, String sqlType) {
		fieldValue.put(dbtype.toUpperCase(), sqlType);
	}
}
