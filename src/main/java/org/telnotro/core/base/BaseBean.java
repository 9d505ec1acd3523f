/*
 * Base for serializable data beans that subclasses convert to and from JSONObject and a
 * string-keyed HashMap; all four conversions are abstract.
 */
package org.telnotro.core.base;

import java.io.Serializable;
import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * 消息等数据Bean基类：与JSON、Map互相转换
 */
public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract JSONObject toJSON();

	public abstract HashMap<String, String> toMap();

	public abstract void parseMap(HashMap<String, String> map);

	public abstract void parseJSON(JSONObject jo);
}
