/*
 * Holds one trace record of six string fields and converts it to and from a string map and a JSON
 * object. MarkUtil sends it as JSON text from toString, and MarkStart rebuilds it with parseJSON
 * and stores it using toMap as parameters.
 */
package org.telnotro.module.mark.source.bean;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.telnotro.core.base.BaseBean;

public class WDKMarkBean extends BaseBean{
	
	private static final long serialVersionUID = -201206003079360477L;
	private String markuuid = null;//索引号
	private String marktype = null;//留痕类型：00系统;01待办;msg消息;03移动;99其他
	private String serialuuid = null;//业务号
	private String direction = null;//方向：01请求;02应答
	private String createdt = null;//创建时间
	private String markcontent = null;//内容
	
	/**
	 * Uses the same six keys that parseMap reads, so a map round trip keeps every field, and unset
	 * fields stay as null values.
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> jo = new HashMap<String, String>();
		jo.put("markuuid", this.markuuid);
		jo.put("marktype", this.marktype);
		jo.put("serialuuid", this.serialuuid);
		jo.put("direction", this.direction);
		jo.put("createdt", this.createdt);
		jo.put("markcontent", this.markcontent);
		return jo;
	}
	public JSONObject toJSON() {
		JSONObject jo = new JSONObject();
		jo.put("markuuid", this.markuuid);
		jo.put("marktype", this.marktype);
		jo.put("serialuuid", this.serialuuid);
		jo.put("direction", this.direction);
		jo.put("createdt", this.createdt);
		jo.put("markcontent", this.markcontent);
		return jo;
	}
	
	/**
	 * The JSON form is the message body that MarkUtil sends.
	 */
	public String toString() {
		return this.toJSON().toString();
	}

	/**
	 * Keys that are absent from the map leave the matching field null.
	 */
	public void parseMap(HashMap<String, String> jo) {
		this.markuuid = jo.get("markuuid");
		this.marktype = jo.get("marktype");
		this.serialuuid = jo.get("serialuuid");
		this.direction = jo.get("direction");
		this.createdt = jo.get("createdt");
		this.markcontent = jo.get("markcontent");
	}
	
	/**
	 * Unlike parseMap, optString turns a missing key into an empty string, so a bean read from
	 * JSON has no null fields.
	 */
	public void parseJSON(JSONObject jo) {
		this.markuuid = jo.optString("markuuid");
		this.marktype = jo.optString("marktype");
		this.serialuuid = jo.optString("serialuuid");
		this.direction = jo.optString("direction");
		this.createdt = jo.optString("createdt");
		this.markcontent = jo.optString("markcontent");
	}
	
	
	
	public String getMarkuuid() {
		return markuuid;
	}
	public void setMarkuuid(String markuuid) {
		this.markuuid = markuuid;
	}
	public String getMarktype() {
		return marktype;
	}
	public void setMarktype(String marktype) {
		this.marktype = marktype;
	}
	public String getSerialuuid() {
		return serialuuid;
	}
	public void setSerialuuid(String serialuuid) {
		this.serialuuid = serialuuid;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getCreatedt() {
		return createdt;
	}
	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}
	public String getMarkcontent() {
		return markcontent;
	}
	public void setMarkcontent(String markcontent) {
		this.markcontent = markcontent;
	}
	
}
