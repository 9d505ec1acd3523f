/*
 * Serializable holder for the user's account, name, organisation, app and session ids, filled from
 * a JSON row by parseJSON and written back out by toJSON.
 */
package org.telnotro.core.base;

import java.io.Serializable;

import net.sf.json.JSONObject;

/**
 * 会话用户，保存在缓存中（wdk_account 行）
 */
public class BaseSessionUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String account_id;
	private String account_name;
	private String org_id;
	private String appid;
	/**
	 * Not read by parseJSON; only setSession_id assigns it, yet toJSON writes it, so parsing
	 * toJSON output leaves it unchanged.
	 */
	private String session_id;

	public BaseSessionUser() {
	}

	/**
	 * 从 wdk_account 行读取；null 时不变
	 */
	public void parseJSON(JSONObject row) {
		if (row == null) {
			return;
		}
		// optString gives an empty string for a missing key, so absent columns overwrite earlier
		// values with empty strings rather than null.
		account_id = row.optString("account_id");
		account_name = row.optString("account_name");
		org_id = row.optString("org_id");
		appid = row.optString("appid");
	}

	public JSONObject toJSON() {
		JSONObject jo = new JSONObject();
		jo.put("account_id", account_id);
		jo.put("account_name", account_name);
		jo.put("org_id", org_id);
		jo.put("appid", appid);
		jo.put("session_id", session_id);
		return jo;
	}

	public String getAccount_id() {
		return account_id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}

	public String getAppid() {
		return appid;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
}
