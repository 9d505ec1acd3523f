/*
 * A serializable holder for one actor's state within a workflow step. It stores the actor's id,
 * type and department key, plus pass, comment, operation-time, complete and enable flags. toJSON
 * flattens that state into a JSON object. The constructor calls init, so every new actor starts
 * from the same defaults.
 */
package org.telnotro.module.wf.source.engine.core.bean;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class WFActorBean implements Serializable, Cloneable {

	private static final long serialVersionUID = 550886884879804016L;
	private String title;
	private String actorId;
	private String actorType;
	private String deptuuid;
	private boolean isPass;
	private String comment;
	private String operdt;
	private boolean isComplete;
	private boolean isEnable;

	/**
	 * Only the identity fields come from the arguments. title stays null until setTitle is called,
	 * and init supplies every status field.
	 */
	public WFActorBean(String actorId, String actorType, String deptuuid) {
		this.actorId = actorId;
		this.actorType = actorType;
		this.deptuuid = deptuuid;
		init();
	}

	/**
	 * The three booleans are written as the strings "1" or "0". title is not written at all, so it
	 * is lost on a round trip through this JSON.
	 */
	public JSONObject toJSON() {
		JSONObject jactor = new JSONObject();
		jactor.put("actorid", actorId);
		jactor.put("actortype", actorType);
		jactor.put("deptuuid", deptuuid);
		jactor.put("ispass", isPass ? "1" : "0");
		jactor.put("comment", comment);
		jactor.put("operdt", operdt);
		jactor.put("iscomplete", isComplete ? "1" : "0");
		jactor.put("isenable", isEnable ? "1" : "0");
		return jactor;
	}

	/**
	 * Resets the status fields without touching identity or title. The result is not passed, not
	 * complete, enabled, with an empty comment and operdt. Calling it again on a used actor clears
	 * its outcome.
	 */
	public void init() {
		this.isPass = false;
		this.comment = new String();
		this.operdt = new String();
		this.isComplete = false;
		this.isEnable = true;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActorId() {
		return actorId;
	}

	public void setActorId(String actorId) {
		this.actorId = actorId;
	}

	public String getActorType() {
		return actorType;
	}

	public void setActorType(String actorType) {
		this.actorType = actorType;
	}

	public String getDeptuuid() {
		return deptuuid;
	}

	public void setDeptuuid(String deptuuid) {
		this.deptuuid = deptuuid;
	}

	public boolean isPass() {
		return isPass;
	}

	public void setPass(boolean isPass) {
		this.isPass = isPass;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getOperdt() {
		return operdt;
	}

	public void setOperdt(String operdt) {
		this.operdt = operdt;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
}
