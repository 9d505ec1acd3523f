/*
 * Holds one process-definition row as eight string fields and exposes them read-only through
 * getters. It can be built from a JSON result row or from explicit values. toMap copies every
 * field under its column key, and toJSON is derived from that map, so both views always carry the
 * same eight keys.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * 流程定义记录（表 wdk_wf_pd，WQL QWDKWF1001 / UWDKWF1001）
 */
public class bean_pd extends BaseBean {

	private static final long serialVersionUID = -2262651426834541720L;
	private String pdid;//流程定义ID
	private String pdname;//流程名称
	private String pdversion;//流程版本
	private String cnname;//流程中文名
	private String status;//状态
	private String deploymentid;//部署ID
	private String createdt;//创建日期
	private String wfcontent;//流程JSON脚本

	/**
	 * 按查询结果行创建，缺少的键为空串
	 */
	public bean_pd(JSONObject jrow) {
		// Delegates to the field constructor so both ways of creating the bean assign fields in
		// one place. The argument order must match that constructor, since all eight are Strings
		// and a swap would compile without complaint.
		this(jrow.optString("pdid"), jrow.optString("pdname"), jrow.optString("pdversion"), jrow.optString("cnname"),
				jrow.optString("status"), jrow.optString("deploymentid"), jrow.optString("createdt"),
				jrow.optString("wfcontent"));
	}

	public bean_pd(String pdid, String pdname, String pdversion, String cnname, String status, String deploymentid,
			String createdt, String wfcontent) {
		this.pdid = pdid;
		this.pdname = pdname;
		this.pdversion = pdversion;
		this.cnname = cnname;
		this.status = status;
		this.deploymentid = deploymentid;
		this.createdt = createdt;
		this.wfcontent = wfcontent;
	}

	@Override
	public JSONObject toJSON() {
		// Built from toMap, so a field only has to be added there to appear in the JSON as well.
		return JSONObject.fromObject(toMap());
	}

	@Override
	public HashMap<String, String> toMap() {
		// A new map on every call, so callers may change it without affecting the bean.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pdid", pdid);
		map.put("pdname", pdname);
		map.put("pdversion", pdversion);
		map.put("cnname", cnname);
		map.put("status", status);
		map.put("deploymentid", deploymentid);
		map.put("createdt", createdt);
		map.put("wfcontent", wfcontent);
		return map;
	}

	public String getPdid() {
		return pdid;
	}

	public String getPdname() {
		return pdname;
	}

	public String getPdversion() {
		return pdversion;
	}

	public String getCnname() {
		return cnname;
	}

	public String getStatus() {
		return status;
	}

	public String getDeploymentid() {
		return deploymentid;
	}

	public String getCreatedt() {
		return createdt;
	}

	public String getWfcontent() {
		return wfcontent;
	}
}
