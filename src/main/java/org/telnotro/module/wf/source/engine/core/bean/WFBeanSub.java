/*
 * A serializable record linking a sub-definition id and sub-instance id to the actor, type and
 * department key that started it, with a creation time and a completion flag.
 */
package org.telnotro.module.wf.source.engine.core.bean;

import java.io.Serializable;

public class WFBeanSub implements Serializable, Cloneable {

	private static final long serialVersionUID = -8126089164078124179L;
	
	private String subPdid;
	private String subPiid;
	private String actorid;
	private String actortype;
	private String deptuuid;
	private String createdt;
	private boolean isComplete;
	
	/**
	 * Every field but createdt comes from the arguments. createdt stays null until setCreatedt is
	 * called. isComplete starts false and changes only through setComplete.
	 */
	public WFBeanSub(String subPdid, String subPiid, String actorid, String actortype, String deptuuid) {
		this.subPdid = subPdid;
		this.subPiid = subPiid;
		this.actorid = actorid;
		this.actortype = actortype;
		this.deptuuid = deptuuid;
		this.isComplete = false;
	}

	public String getSubPdid() {
		return subPdid;
	}

	public void setSubPdid(String subPdid) {
		this.subPdid = subPdid;
	}

	public String getSubPiid() {
		return subPiid;
	}

	public void setSubPiid(String subPiid) {
		this.subPiid = subPiid;
	}

	public String getDeptuuid() {
		return deptuuid;
	}

	public void setDeptuuid(String deptuuid) {
		this.deptuuid = deptuuid;
	}

	public String getActorid() {
		return actorid;
	}

	public void setActorid(String actorid) {
		this.actorid = actorid;
	}

	public String getActortype() {
		return actortype;
	}

	public void setActortype(String actortype) {
		this.actortype = actortype;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
}
