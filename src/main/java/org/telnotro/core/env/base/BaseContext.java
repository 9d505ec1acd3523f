/*
 * Holds a context's type tag, trace id and a name-to-value parameter map. The page, rows and
 * orderbyfield getters all read that map through getParameter, which subclasses can override to
 * add other lookup sources.
 */
package org.telnotro.core.env.base;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 上下文基类：类型、跟踪号和参数（含分页参数 page、rows、orderbyfield）
 */
public abstract class BaseContext implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String type;

	protected String traceid;

	protected HashMap<String, Object> params = new HashMap<String, Object>();

	public String getType() {
		return type;
	}

	public String getTraceid() {
		return traceid;
	}

	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public Object getParam(String name) {
		return params.get(name);
	}

	public String getPage() {
		return getParameter("page");
	}

	public String getRows() {
		return getParameter("rows");
	}

	public String getOrderbyfield() {
		return getParameter("orderbyfield");
	}

	public String getParameter(String name) {
		Object value = params.get(name);
		// Stored values may be any object, so a non-string comes back as its toString text. A
		// missing name or a stored null gives null.
		return value == null ? null : value.toString();
	}
}
