/*
 * Builds one workflow node from its JSON definition and keeps it as a Serializable value inside
 * the process bean. The constructor first reads the scalar settings. Where the node omits them,
 * the timing settings fall back to the process values of wb. It then turns the actors and
 * conditions arrays into lists of WFActorBean and WFDecisionConditionBean, and copies variables as
 * strings. The type checks compare nodetype with the WFConstant node constants. addTrace grows a
 * list of passed node names, which is kept among the variables.
 */
package org.telnotro.module.wf.source.engine.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.module.wf.mount.WFConstant;

/**
 * One node of the workflow script (an entry of "nodes", keyed by "nodename"). Keys read: nodename,
 * nodetitle, nodepage, nodetype (WFConstant NODE_*), isfirst / islast ("1"), signtype ("0" normal,
 * "1" serial sign, "2" parallel sign), actors (WFActorBean.toJSON keys plus title), conditions
 * (WFDecisionConditionBean.toJSON keys), variables (object), and deadline, warnyellow, warnred,
 * warnamount, warnperiod, which default to the process values of wb. Serializable: it is kept
 * inside the WFBean blob.
 */
public class WFNodeBean implements Serializable, Cloneable {

	private static final long serialVersionUID = -1945003216620325186L;

	private String nodename;
	private String nodetitle;
	private String nodepage;
	private String nodetype;
	private boolean isFirst;
	private boolean isLast;
	/**
	 * Only "1" is tested, by isSignInSort. The constructor sets "0" when the key is absent.
	 */
	private String sign_signtype;
	/**
	 * Starts at 0 and changes only through setSign_actorspos.
	 */
	private int sign_actorspos = 0;
	private ArrayList<WFActorBean> actors = new ArrayList<WFActorBean>();
	private ArrayList<WFDecisionConditionBean> conditions = new ArrayList<WFDecisionConditionBean>();
	/**
	 * Holds the string values copied from the node's variables object, plus the trace list under
	 * WFConstant.VARIABLE_NodeTrace, so not every value is a String.
	 */
	private HashMap<Object, Object> variables = new HashMap<Object, Object>();

	private String deadline;
	private String warnyellow;
	private String warnred;
	private String warnamount;
	private String warnperiod;

	public WFNodeBean(WFBean wb, JSONObject jnode) {
		this.nodename = jnode.optString("nodename");
		this.nodetitle = jnode.optString("nodetitle");
		this.nodepage = jnode.optString("nodepage");
		this.nodetype = jnode.optString("nodetype");
		// Only the exact string "1" gives true. A missing key reads as "", which gives false.
		this.isFirst = "1".equals(jnode.optString("isfirst"));
		this.isLast = "1".equals(jnode.optString("islast"));
		this.sign_signtype = jnode.optString("signtype", "0");
		// optString with a default returns wb's value only when the key is absent. A present key
		// overrides the process value even when it is empty.
		this.deadline = jnode.optString("deadline", wb.getDeadline());
		this.warnyellow = jnode.optString("warnyellow", wb.getWarnyellow());
		this.warnred = jnode.optString("warnred", wb.getWarnred());
		this.warnamount = jnode.optString("warnamount", wb.getWarnamount());
		this.warnperiod = jnode.optString("warnperiod", wb.getWarnperiod());

		JSONArray jactors = jnode.optJSONArray("actors");
		// The null check in the loop condition means a node without an actors array keeps an empty
		// list.
		for (int i = 0; jactors != null && i < jactors.size(); i++) {
			JSONObject ja = jactors.getJSONObject(i);
			WFActorBean actor = new WFActorBean(ja.optString("actorid"), ja.optString("actortype"), ja.optString("deptuuid"));
			actor.setTitle(ja.optString("title"));
			// An actor stays enabled unless isenable is exactly "0". A missing key or any other
			// value counts as enabled.
			actor.setEnable(!"0".equals(ja.optString("isenable")));
			actors.add(actor);
		}

		JSONArray jconds = jnode.optJSONArray("conditions");
		for (int i = 0; jconds != null && i < jconds.size(); i++) {
			JSONObject jc = jconds.getJSONObject(i);
			WFDecisionConditionBean cond = new WFDecisionConditionBean();
			cond.setId(jc.optString("id"));
			cond.setLtype(jc.optString("ltype"));
			cond.setLvalue(jc.optString("lvalue"));
			cond.setOper(jc.optString("oper"));
			cond.setRtype(jc.optString("rtype"));
			cond.setRvalue(jc.optString("rvalue"));
			cond.setPushtype(jc.optString("pushtype"));
			cond.setNodename(jc.optString("nodename"));
			conditions.add(cond);
		}

		JSONObject jvars = jnode.optJSONObject("variables");
		// isNullObject also skips a JSON null value, which json-lib represents as a null
		// JSONObject and not as Java null.
		if (jvars != null && !jvars.isNullObject()) {
			for (Iterator<?> it = jvars.keys(); it.hasNext();) {
				String key = (String) it.next();
				// getString stores each value in string form, so numbers and nested objects are
				// kept as text.
				variables.put(key, jvars.getString(key));
			}
		}
	}

	/**
	 * Appends the name of a node passed on the way here to this node's trace (variable
	 * VARIABLE_NodeTrace, a list of node names).
	 */
	@SuppressWarnings("unchecked")
	public void addTrace(WFNodeBean wnb) {
		// The list is created on first use and reused by later calls, so addTrace(a) followed by
		// addTrace(b) leaves [a's name, b's name].
		ArrayList<String> trace = (ArrayList<String>) variables.get(WFConstant.VARIABLE_NodeTrace);
		if (trace == null) {
			trace = new ArrayList<String>();
			variables.put(WFConstant.VARIABLE_NodeTrace, trace);
		}
		trace.add(wnb.getNodename());
	}

	public boolean isTask() {
		return WFConstant.NODE_TASK.equals(nodetype);
	}

	public boolean isSubprocess() {
		return WFConstant.NODE_SUBPROCESS.equals(nodetype);
	}

	public boolean isSign() {
		return WFConstant.NODE_SIGN.equals(nodetype);
	}

	/** 串行会签 */
	public boolean isSignInSort() {
		// Only "1" counts as serial signing, so "0" and "2" both return false here.
		return "1".equals(sign_signtype);
	}

	public boolean isFirst() {
		return isFirst;
	}

	public boolean isLastNode() {
		return isLast;
	}

	public Object getVariable(Object key) {
		return variables.get(key);
	}

	public String getNodename() {
		return nodename;
	}

	public String getNodetitle() {
		return nodetitle;
	}

	public String getNodepage() {
		return nodepage;
	}

	public String getNodetype() {
		return nodetype;
	}

	public ArrayList<WFActorBean> getActors() {
		return actors;
	}

	public void setActors(ArrayList<WFActorBean> actors) {
		this.actors = actors;
	}

	public ArrayList<WFDecisionConditionBean> getConditions() {
		return conditions;
	}

	public void setSign_signtype(String sign_signtype) {
		this.sign_signtype = sign_signtype;
	}

	public void setSign_actorspos(int sign_actorspos) {
		this.sign_actorspos = sign_actorspos;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getWarnyellow() {
		return warnyellow;
	}

	public String getWarnred() {
		return warnred;
	}

	public String getWarnamount() {
		return warnamount;
	}

	public String getWarnperiod() {
		return warnperiod;
	}
}
