/*
 * Holds one field row of a table definition, with all attributes stored as strings. isPrimaryKey,
 * isString and isNumber classify the field. The two type checks first look the type domain up in
 * the shared DataType.dataMap and use its category. They fall back to the S_ or N_ prefix only
 * when the type is not listed or its category is blank.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;

import org.telnotro.core.wql.core.DataType;

/**
 * 表定义中的一个字段行
 */
public class XLSTableRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String no = "";				//序号
	private String cnname = "";			//中文名
	private String enname = "";			//英文名
	private String param = "";			//参数，PK为主键
	private String type = "";			//类型域
	private String len = "";			//长度
	private String isnull = "";			//可空，N时取默认值
	private String defaultvalue = "";	//默认值
	private String desc = "";			//描述
	private String status = "";			//状态
	private String module = "";			//代码模型

	/**
	 * 参数中含有PK即为主键（单元格已转大写，如 PK、PK,NOTNULL）
	 */
	public boolean isPrimaryKey() {
		// PK found anywhere in the param, in any case, counts, so "pk,notnull" is also a key.
		return param != null && param.toUpperCase().indexOf("PK") > -1;
	}

	/**
	 * 字符类型：类型域在数据类型表中为字符类，未定义时按 S_ 前缀判断
	 */
	public boolean isString() {
		// A type listed in dataMap with a non-string category returns false here even if it starts
		// with S_. An unlisted type such as S_NAME returns true by its prefix.
		String fieldType = getFieldType();
		if (fieldType != null) {
			return DataType._STRING.equals(fieldType);
		}
		return type != null && type.toUpperCase().startsWith("S_");
	}

	/**
	 * 数值类型：类型域在数据类型表中为整数或数值类，未定义时按 N_ 前缀判断
	 */
	public boolean isNumber() {
		String fieldType = getFieldType();
		if (fieldType != null) {
			return DataType._INTEGER.equals(fieldType) || DataType._NUMBER.equals(fieldType);
		}
		return type != null && type.toUpperCase().startsWith("N_");
	}

	/**
	 * Returns null when type is null, not found in dataMap, or has an empty category; that null
	 * sends callers to the prefix rule. The lookup key is the type in upper case.
	 */
	private String getFieldType() {
		if (type == null) {
			return null;
		}
		DataTypeBean dtb = DataType.dataMap.get(type.toUpperCase());
		if (dtb == null || dtb.getFieldType() == null || "".equals(dtb.getFieldType())) {
			return null;
		}
		return dtb.getFieldType();
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getEnname() {
		return enname;
	}

	public void setEnname(String enname) {
		this.enname = enname;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public String getIsnull() {
		return isnull;
	}

	public void setIsnull(String isnull) {
		this.isnull = isnull;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
