/*
 * Collects one task-history row as a string map keyed by column name, filled through one setter
 * per column. Columns that are never set stay absent from the map. The target actor list is turned
 * into JSON text, so the row holds only strings. toJSON serialises the live map, while toMap hands
 * out a copy.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;

/**
 * 任务历程记录（表 wdk_wf_taskrecord）：流程每一步的操作，经 preid 链接上一条记录，
 * 由 BaseWFFrame.taskrecordAdd 写入
 */
public class bean_taskrecord extends BaseBean {

	private static final long serialVersionUID = 2514370211547006235L;
	/**
	 * Backing store for every column. A key exists only once its setter has run, and calling the
	 * same setter again overwrites the earlier value.
	 */
	private HashMap<String, String> row = new HashMap<String, String>();

	public bean_taskrecord() {
	}

	/**
	 * 目标参与者列表以 WFActorBean.toJSON 组成的JSON数组文本保存在 targetactors 列
	 */
	public void setTargetactorls(ArrayList<WFActorBean> actors) {
		// A null list and an empty list both produce "[]", so targetactors is always present after
		// this call. Two actors produce an array of two objects, in list order.
		JSONArray ja = new JSONArray();
		if (actors != null) {
			for (WFActorBean actor : actors) {
				ja.add(actor.toJSON());
			}
		}
		row.put("targetactors", ja.toString());
	}

	public void setActorid(String v) {
		row.put("actorid", v);
	}

	public void setActortype(String v) {
		row.put("actortype", v);
	}

	public void setAgenttype(String v) {
		row.put("agenttype", v);
	}

	public void setCreateactorid(String v) {
		row.put("createactorid", v);
	}

	public void setCreateactortype(String v) {
		row.put("createactortype", v);
	}

	public void setCreatedeptuuid(String v) {
		row.put("createdeptuuid", v);
	}

	public void setCreatedt(String v) {
		row.put("createdt", v);
	}

	public void setDeptuuid(String v) {
		row.put("deptuuid", v);
	}

	public void setId(String v) {
		row.put("id", v);
	}

	public void setNodename(String v) {
		row.put("nodename", v);
	}

	public void setNodepage(String v) {
		row.put("nodepage", v);
	}

	public void setNodetitle(String v) {
		row.put("nodetitle", v);
	}

	public void setNodetype(String v) {
		row.put("nodetype", v);
	}

	public void setOpercomment(String v) {
		row.put("opercomment", v);
	}

	public void setOperdt(String v) {
		row.put("operdt", v);
	}

	public void setOpertype(String v) {
		row.put("opertype", v);
	}

	public void setOriginactorid(String v) {
		row.put("originactorid", v);
	}

	public void setOriginactortype(String v) {
		row.put("originactortype", v);
	}

	public void setOrigindeptuuid(String v) {
		row.put("origindeptuuid", v);
	}

	public void setPdid(String v) {
		row.put("pdid", v);
	}

	public void setPiid(String v) {
		row.put("piid", v);
	}

	public void setPreid(String v) {
		row.put("preid", v);
	}

	public void setSigntype(String v) {
		row.put("signtype", v);
	}

	public void setStatus(String v) {
		row.put("status", v);
	}

	public void setSubtaskid(String v) {
		row.put("subtaskid", v);
	}

	public void setTarget(String v) {
		row.put("target", v);
	}

	public void setTaskcreatedt(String v) {
		row.put("taskcreatedt", v);
	}

	public void setTaskid(String v) {
		row.put("taskid", v);
	}

	public void setTodoid(String v) {
		row.put("todoid", v);
	}

	@Override
	public JSONObject toJSON() {
		return JSONObject.fromObject(row);
	}

	@Override
	public HashMap<String, String> toMap() {
		// Copy of the row, so edits made by the caller do not reach the record.
		return new HashMap<String, String>(row);
	}
}
