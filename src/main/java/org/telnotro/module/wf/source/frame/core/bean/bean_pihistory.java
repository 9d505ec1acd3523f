/*
 * Holds one process-instance history row built from a JSONObject: the process definition's id,
 * name, version and display name, the instance id, the parent process, instance and node it came
 * from, the creator, and the creation and completion dates. The constructor copies each field from
 * the JSON key of the same name. A key that is absent becomes an empty string, so the getters
 * return "" for it rather than null. After construction, values change only through the setters.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.util.HashMap;

import net.sf.json.JSONObject;

public class bean_pihistory extends BaseBean{
	private static final long serialVersionUID = 4166752648608974088L;
	private String id;
	private String pdid;//流程ID
	private String pdname;//流程名称
	private String pdversion;//流程版本
	private String cnname;//流程中文名
	private String piid;//实例ID
	
	/**
	 * These parent fields hold "" when the source row has no parent keys, such as when the
	 * instance was not started from another process.
	 */
	private String ppdid;//父级流程ID
	private String ppdname;//父级流程名称
	private String ppdversion;//父级流程版本
	private String pcnname;//父级流程中文名
	private String pnodename;//父级节点名称
	private String ppiid;//父级实例ID
	
	private String createractorid;//创建者ID
	private String createractortype;//创建者类别
	private String createdt;//创建日期
	private String completedt;//完结日期
	
	/**
	 * Each key is checked with has() before getString, because json-lib's getString throws a
	 * JSONException for a missing key. For example, {"piid":"42","pdid":"p1"} gives piid "42" and
	 * pdid "p1", and all fourteen other fields are "".
	 */
	public bean_pihistory(JSONObject jrow) {
		this.id = jrow.has("id")?jrow.getString("id"):"";
		this.pdid = jrow.has("pdid")?jrow.getString("pdid"):"";
		this.pdname = jrow.has("pdname")?jrow.getString("pdname"):"";
		this.pdversion = jrow.has("pdversion")?jrow.getString("pdversion"):"";
		this.cnname = jrow.has("cnname")?jrow.getString("cnname"):"";
		this.piid = jrow.has("piid")?jrow.getString("piid"):"";
		this.ppdid = jrow.has("ppdid")?jrow.getString("ppdid"):"";
		this.ppdname = jrow.has("ppdname")?jrow.getString("ppdname"):"";
		this.ppdversion = jrow.has("ppdversion")?jrow.getString("ppdversion"):"";
		this.pcnname = jrow.has("pcnname")?jrow.getString("pcnname"):"";
		this.pnodename = jrow.has("pnodename")?jrow.getString("pnodename"):"";
		this.ppiid = jrow.has("ppiid")?jrow.getString("ppiid"):"";
		this.createractorid = jrow.has("createractorid")?jrow.getString("createractorid"):"";
		this.createractortype = jrow.has("createractortype")?jrow.getString("createractortype"):"";
		this.createdt = jrow.has("createdt")?jrow.getString("createdt"):"";
		this.completedt = jrow.has("completedt")?jrow.getString("completedt"):"";
		
		
	}
	
	@Override
	public JSONObject toJSON(){
		return null;
	}
	
	@Override
	public HashMap<String, String> toMap() {
		return null;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPdid() {
		return pdid;
	}
	public void setPdid(String pdid) {
		this.pdid = pdid;
	}
	public String getPdname() {
		return pdname;
	}

	public void setPdname(String pdname) {
		this.pdname = pdname;
	}

	public String getPdversion() {
		return pdversion;
	}

	public void setPdversion(String pdversion) {
		this.pdversion = pdversion;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getPiid() {
		return piid;
	}
	public void setPiid(String piid) {
		this.piid = piid;
	}

	public String getPpdid() {
		return ppdid;
	}

	public void setPpdid(String ppdid) {
		this.ppdid = ppdid;
	}

	public String getPpdname() {
		return ppdname;
	}

	public void setPpdname(String ppdname) {
		this.ppdname = ppdname;
	}

	public String getPpdversion() {
		return ppdversion;
	}

	public void setPpdversion(String ppdversion) {
		this.ppdversion = ppdversion;
	}

	public String getPcnname() {
		return pcnname;
	}

	public void setPcnname(String pcnname) {
		this.pcnname = pcnname;
	}

	public String getPnodename() {
		return pnodename;
	}

	public void setPnodename(String pnodename) {
		this.pnodename = pnodename;
	}

	public String getPpiid() {
		return ppiid;
	}

	public void setPpiid(String ppiid) {
		this.ppiid = ppiid;
	}

	public String getCreateractorid() {
		return createractorid;
	}

	public void setCreateractorid(String createractorid) {
		this.createractorid = createractorid;
	}

	public String getCreateractortype() {
		return createractortype;
	}

	public void setCreateractortype(String createractortype) {
		this.createractortype = createractortype;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public String getCompletedt() {
		return completedt;
	}

	public void setCompletedt(String completedt) {
		this.completedt = completedt;
	}

	
}
