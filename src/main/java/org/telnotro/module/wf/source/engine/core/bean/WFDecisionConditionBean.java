/*
 * A serializable holder for one decision condition. It carries an id, left type and value, an
 * operator, right type and value, a pushtype and a target node name, and toJSON writes them out.
 * There is no constructor, so every field is null until its setter is called.
 */
package org.telnotro.module.wf.source.engine.core.bean;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class WFDecisionConditionBean implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -7857381203885759136L;
	
	private String id;
	private String ltype;
	private String lvalue;
	private String oper;
	private String rtype;
	private String rvalue;
	private String pushtype;
	private String nodename;
	
	/**
	 * Writes all eight fields under their lowercase names. No value is converted or checked, so an
	 * unset field is put as null and left to the JSON library to handle. The reverse direction,
	 * from JSON back to a bean, is not done here.
	 */
	public JSONObject toJSON() {
		JSONObject jactor = new JSONObject();
		jactor.put("id",id);
		jactor.put("ltype",ltype);
		jactor.put("lvalue",lvalue);
		jactor.put("oper",oper);
		jactor.put("rtype",rtype);
		jactor.put("rvalue",rvalue);
		jactor.put("pushtype",pushtype);
		jactor.put("nodename",nodename);
		return jactor;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLtype() {
		return ltype;
	}

	public void setLtype(String ltype) {
		this.ltype = ltype;
	}

	public String getLvalue() {
		return lvalue;
	}

	public void setLvalue(String lvalue) {
		this.lvalue = lvalue;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getRtype() {
		return rtype;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}

	public String getRvalue() {
		return rvalue;
	}

	public void setRvalue(String rvalue) {
		this.rvalue = rvalue;
	}

	public String getPushtype() {
		return pushtype;
	}

	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
}
