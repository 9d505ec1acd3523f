/*
 * Wraps a JSONObject carrying a code flag, a description and any named JSON results; toString
 * emits that object and parseString replaces it wholesale.
 */
package org.telnotro.core.bean;

import java.io.Serializable;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 服务返回结果：{code:"1"成功/"0"失败, desc, 各命名结果}
 */
public class ServiceResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private JSONObject data = new JSONObject();

	public ServiceResultBean() {
		// A new result starts as success with an empty description, so callers only need to mark
		// failures.
		setSuccess();
		setDesc("");
	}

	public void setSuccess() {
		data.put("code", "1");
	}

	public void setFailure() {
		data.put("code", "0");
	}

	public boolean isSuccess() {
		// Only a code of exactly "1" counts as success; a missing code reads as empty and fails.
		return "1".equals(data.optString("code"));
	}

	public void setDesc(String desc) {
		data.put("desc", desc);
	}

	public String getDesc() {
		return data.optString("desc");
	}

	public void addJSON(String name, JSONObject json) {
		data.put(name, json);
	}

	public void addJSON(String name, JSONArray json) {
		data.put(name, json);
	}

	public JSONObject getJSON(String name) {
		return data.optJSONObject(name);
	}

	public JSONArray getJSONArray(String name) {
		return data.optJSONArray(name);
	}

	public boolean isJSONArray(String name) {
		return data.opt(name) instanceof JSONArray;
	}

	/**
	 * 读回 toString 输出的报文
	 */
	public void parseString(String str) {
		data = JSONObject.fromObject(str);
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
