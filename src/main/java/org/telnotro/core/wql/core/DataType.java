/*
 * Holds the database type names, the field category names and a shared map from upper-cased
 * type-domain code to its definition. getFieldValue looks a code up in that map and asks the
 * definition for the column type of the given database.
 */
package org.telnotro.core.wql.core;

import java.util.HashMap;

import org.telnotro.core.wql.core.bean.DataTypeBean;

/**
 * 数据库类型及统一约定的数据类型（类型域）
 */
public class DataType {

	//数据库类型，与 db.<name>.dbtype 转大写后的值比较
	public static final String MYSQL = "MYSQL";
	public static final String ORACLE = "ORACLE";
	public static final String DB2 = "DB2";
	public static final String MSSQL = "MSSQL";

	//字段类型分类
	public static final String _STRING = "STRING";
	public static final String _INTEGER = "INTEGER";
	public static final String _NUMBER = "NUMBER";
	public static final String _CLOB = "CLOB";
	public static final String _BLOB = "BLOB";

	/**
	 * 类型域编码(大写) -> 类型定义，由 WQLEngine.loadDBType 从数据类型表加载
	 */
	public static HashMap<String, DataTypeBean> dataMap = new HashMap<String, DataTypeBean>();

	/**
	 * 取类型域在某种数据库中的字段类型
	 * @param dbtype 数据库类型
	 * @param typeCode 类型域编码，如 S_STRING
	 * @return 字段类型，如 VARCHAR(255)；类型域未定义时返回null
	 */
	public static String getFieldValue(String dbtype, String typeCode) {
		if (typeCode == null) {
			return null;
		}
		// Codes are upper-cased before the lookup, so "s_string" and "S_STRING" find the same
		// entry; while the shared map is empty, every code gives null.
		DataTypeBean dtb = dataMap.get(typeCode.toUpperCase());
		if (dtb == null) {
			return null;
		}
		return dtb.getFieldValue(dbtype);
	}
}
