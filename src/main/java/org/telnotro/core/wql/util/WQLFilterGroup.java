/*
 * Keeps a JSON object of filter values as its text form so it can travel as a Serializable value;
 * toString returns that text.
 */
package org.telnotro.core.wql.util;

import java.io.Serializable;

import net.sf.json.JSONObject;

/**
 * WQL 过滤条件组（数据权限）：字段名到取值的 JSON，随 ServiceContext 传给服务
 */
public class WQLFilterGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Text rather than a JSONObject, and never changed after fromObject sets it.
	 */
	private String filters;

	/** 空或 null 时返回 null */
	public static WQLFilterGroup fromObject(JSONObject json) {
		if (json == null || json.isNullObject() || json.isEmpty()) {
			return null;
		}
		WQLFilterGroup group = new WQLFilterGroup();
		group.filters = json.toString();
		return group;
	}

	@Override
	public String toString() {
		return filters;
	}
}
