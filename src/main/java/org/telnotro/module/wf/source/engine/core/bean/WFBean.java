/*
 * Builds one in-memory workflow from a JSON definition plus a bean_pd record. The constructor
 * copies the definition's identity from bean_pd. It reads handler, calendar and deadline settings
 * from the JSON, falling back to WFConstant defaults. It loads routes through
 * WFEngine.pd_getParentPath and builds one WFNodeBean per entry of the "nodes" array. The nodes
 * are indexed both in nodeMap by name and in nodeList in array order. Per-run state lives in the
 * var_ strings and the free-form variables map, which copy carries into a new bean.
 */
package org.telnotro.module.wf.source.engine.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.extend.IHandler;
import org.telnotro.module.wf.source.frame.core.bean.bean_pd;
import org.telnotro.module.wf.source.frame.core.bean.bean_submit_target;

public class WFBean implements Serializable, Cloneable {

	private static final long serialVersionUID = 6321755664958317376L;

	/**
	 * The whole definition JSON kept as text, as given to the constructor.
	 */
	private String swf;

	// facility
	private String piid;
	private String pdid;
	private String pdname;
	private String pdversion;
	private String cnname;
	private String createdt;
	private String status;

	// parent-piid
	private String pnodename;
	private String pnodetype;
	private String pnodetitle;
	private String ppiid;
	private String ppdid;
	private String ppdname;
	private String ppdversion;
	private String pcnname;
	private String pactorid;
	private String pactortype;
	private String pdeptuuid;

	// 扩展控制器
	private String strhandler = WFConstant.DEFAULT_WF_Handler;
	/**
	 * Built reflectively from strhandler in the constructor. It stays null if that class cannot be
	 * loaded or instantiated.
	 */
	private IHandler handler = null;

	// work calendar
	private String calendar = WFConstant.DEFAULT_WF_Calendar;

	// deadline
	private String deadprocess = WFConstant.DEFAULT_WF_Deadprocess; // 超时处理方式
	private String deadline = WFConstant.DEFAULT_WF_Deadline; // 超时时长(分钟)
	private String warnyellow = WFConstant.DEFAULT_WF_Warnyellow; // 黄色预警天数
	private String warnred = WFConstant.DEFAULT_WF_Warnred; // 红色预警天数
	private String warnamount = WFConstant.DEFAULT_WF_Warnamount; // 预警提醒数量
	private String warnperiod = WFConstant.DEFAULT_WF_Warnperiod; // 预警周期(天)

	// start info
	private String create_dt;
	private String create_actorid;
	private String create_actortype;
	private String create_deptuuid;

	// vars
	private String var_taskrecordId;
	private String var_pretodoid;
	private String var_sendactorid;
	private String var_sendactortype;
	private String var_senddeptuuid;
	private String var_agenttype;
	private String var_originactorid;
	private String var_originactortype;
	private String var_origindeptuuid;
	private String var_isdeputesign;
	private String var_senddt;
	private String var_nexttodotitle;
	private String var_unitid;

	/**
	 * Starts as an empty list, not null.
	 */
	private ArrayList<bean_submit_target> var_extratargets;

	// vars object
	private HashMap<Object, Object> variables;

	// WFNodeBeans
	private HashMap<String, WFNodeBean> nodeMap;
	private ArrayList<String> nodeList;

	// Routes
	private HashMap<String, ArrayList<String>> routeMap;

	/**
	 * Field assignments run in a fixed order. bean_pd and the settings are copied first, then
	 * routeMap is loaded using pdid, and only then are the nodes built. A WFNodeBean that reads
	 * this bean therefore sees those fields already set.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public WFBean(JSONObject jwf, bean_pd pd) {

		// Any later change to jwf is not reflected here.
		this.swf = jwf.toString();

		// facility
		this.piid = new String();
		// pd must not be null; every definition field is read from it.
		this.pdid = pd.getPdid();
		this.pdname = pd.getPdname();
		this.pdversion = pd.getPdversion();
		this.cnname = pd.getCnname();
		this.createdt = pd.getCreatedt();
		this.status = pd.getStatus();

		// parent-piid
		this.ppdid = new String();
		// The parent fields start as empty strings rather than null. hasParent treats an empty
		// ppiid as having no parent, so a fresh bean has none until the setters fill these in.
		this.ppdname = new String();
		this.ppdversion = new String();
		this.pcnname = new String();
		this.ppiid = new String();
		this.pnodename = new String();
		this.pnodetype = new String();
		this.pnodetitle = new String();
		this.pactorid = new String();
		this.pactortype = new String();
		this.pdeptuuid = new String();

		// 扩展控制器
		this.strhandler = jwf.has("handler") ? jwf.getString("handler") : WFConstant.DEFAULT_WF_Handler;
		// A missing key, a null value or a whitespace-only name all fall back to the default
		// handler class.
		if (this.strhandler == null || "".equals(this.strhandler.trim())) {
			this.strhandler = WFConstant.DEFAULT_WF_Handler;
		}
		// Needs a public no-argument constructor on the named class. Any failure, including a
		// class that does not implement IHandler, is printed and swallowed, and construction
		// continues.
		try {
			this.handler = (IHandler) Class.forName(strhandler).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// work calendar
		this.calendar = jwf.has("calendar") ? jwf.getString("calendar") : WFConstant.DEFAULT_WF_Calendar;

		// deadline
		this.deadprocess = jwf.has("deadprocess") ? jwf.getString("deadprocess") : WFConstant.DEFAULT_WF_Deadprocess;
		// Unlike the handler, these settings get no blank check; a key that is present is taken as
		// is. All of them stay strings, and nothing here parses them as numbers.
		this.deadline = jwf.has("deadline") ? jwf.getString("deadline") : WFConstant.DEFAULT_WF_Deadline;
		this.warnyellow = jwf.has("warnyellow") ? jwf.getString("warnyellow") : WFConstant.DEFAULT_WF_Warnyellow;
		this.warnred = jwf.has("warnred") ? jwf.getString("warnred") : WFConstant.DEFAULT_WF_Warnred;
		this.warnamount = jwf.has("warnamount") ? jwf.getString("warnamount") : WFConstant.DEFAULT_WF_Warnamount;
		this.warnperiod = jwf.has("warnperiod") ? jwf.getString("warnperiod") : WFConstant.DEFAULT_WF_Warnperiod;

		// vars
		this.var_taskrecordId = new String();
		// Every var_ string starts empty so callers can compare with "" without a null check.
		this.var_pretodoid = new String();
		this.var_sendactorid = new String();
		this.var_sendactortype = new String();
		this.var_senddeptuuid = new String();
		this.var_agenttype = new String();
		this.var_isdeputesign = new String();
		this.var_originactorid = new String();
		this.var_originactortype = new String();
		this.var_origindeptuuid = new String();
		this.var_senddt = new String();
		this.var_nexttodotitle = new String();
		this.var_unitid = new String();
		this.var_extratargets = new ArrayList<bean_submit_target>();

		// vars object
		this.variables = new HashMap();

		// Relies on pdid having been assigned from pd above.
		this.routeMap = WFEngine.pd_getParentPath(pdid);

		// nodes & routes
		this.nodeMap = new HashMap<String, WFNodeBean>();
		// Both collections must exist before initWFNodeBean fills them.
		this.nodeList = new ArrayList<String>();
		initWFNodeBean(jwf);
	}

	/**
	 * Walks the "nodes" array in order. For example, nodes named A, B, A yield nodeList [A, B, A]
	 * but a nodeMap of two entries, where the second A replaces the first.
	 */
	private void initWFNodeBean(JSONObject jwf) {

		JSONArray jnodes = jwf.getJSONArray("nodes");
		for (int i = 0; i < jnodes.size(); i++) {
			JSONObject jnode = jnodes.getJSONObject(i);
			// A node without a nodename is stored under the empty-string key.
			String nodename = jnode.has("nodename") ? jnode.getString("nodename") : "";

			// Each node receives this bean while the constructor is still running.
			WFNodeBean wnb = new WFNodeBean(this, jnode);

			nodeMap.put(nodename, wnb);
			nodeList.add(nodename);
		}
	}

	/**
	 * Starts this bean's run from another bean. It stamps a fresh create_dt with the current time,
	 * copies the creator's actor fields, and replaces variables with a shallow clone of the other
	 * bean's map. Entries are shared, but adding or removing keys in one map does not affect the
	 * other. Nodes, routes, var_ fields and parent fields are left as they are.
	 */
	public void copy(WFBean wb) {
		this.create_dt = WDK.getDateTime();
		this.create_actorid = wb.getCreate_actorid();
		this.create_actortype = wb.getCreate_actortype();
		this.create_deptuuid = wb.getCreate_deptuuid();

		@SuppressWarnings({ "unchecked", "rawtypes" })
		HashMap variables_clone = (HashMap) wb.getVariables().clone();

		// The previous variables map is dropped, not merged.
		this.variables = variables_clone;
	}

	public WFNodeBean getStartNode() {
		// Returns null if no node carries the start constant's name.
		return this.nodeMap.get(WFConstant.NODENAME_Start);
	}

	public WFNodeBean getEndNode() {
		return this.nodeMap.get(WFConstant.NODENAME_End);
	}

	public WFNodeBean getFirstNode() {
		// Scans nodeMap for a node whose isFirst() is true. HashMap order is unspecified, so if
		// several match, which one is returned is not fixed. Returns null when none match.
		WFNodeBean wnb = null;

		Set<String> keyset = nodeMap.keySet();
		Iterator<String> it = keyset.iterator();
		while (it.hasNext()) {
			String nodename = it.next();
			WFNodeBean w = this.nodeMap.get(nodename);
			if (w.isFirst()) {
				wnb = w;
				break;
			}
		}
		return wnb;
	}

	public WFNodeBean getLastNode() {
		// Same scan as getFirstNode, using isLastNode(), with the same order caveat and the same
		// null result when nothing matches.
		WFNodeBean wnb = null;

		Set<String> keyset = nodeMap.keySet();
		Iterator<String> it = keyset.iterator();
		while (it.hasNext()) {
			String nodename = it.next();
			WFNodeBean w = this.nodeMap.get(nodename);
			if (w.isLastNode()) {
				wnb = w;
				break;
			}
		}
		return wnb;
	}

	public WFNodeBean getNodeBean(String nodename) {
		// Null when the name is unknown. A node without a nodename is found with "".
		return nodeMap.get(nodename);
	}

	public void addVariable(Object key, Object value) {
		// Replaces any earlier value under the same key.
		this.variables.put(key, value);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addVariableAll(HashMap param) {
		// Keys in param overwrite existing ones; other keys are kept.
		this.variables.putAll(param);
	}

	public boolean hasParent() {
		// Only the empty string counts as no parent, so a ppiid set to null also returns true.
		if (!"".equals(this.ppiid)) {
			return true;
		}
		return false;
	}

	public Object getVariable(Object key) {
		// Null both for a missing key and for a key stored with a null value.
		return this.variables.get(key);
	}

	public ArrayList<String> getNodeList() {
		// Returns the live list; changes made through it change this bean.
		return nodeList;
	}

	public String getVar_isdeputesign() {
		return var_isdeputesign;
	}

	public void setVar_isdeputesign(String varIsdeputesign) {
		var_isdeputesign = varIsdeputesign;
	}

	public String getVar_agenttype() {
		return var_agenttype;
	}

	public void setVar_agenttype(String varAgenttype) {
		var_agenttype = varAgenttype;
	}

	public String getVar_originactorid() {
		return var_originactorid;
	}

	public void setVar_originactorid(String varOriginactorid) {
		var_originactorid = varOriginactorid;
	}

	public String getVar_originactortype() {
		return var_originactortype;
	}

	public void setVar_originactortype(String varOriginactortype) {
		var_originactortype = varOriginactortype;
	}

	public String getVar_origindeptuuid() {
		return var_origindeptuuid;
	}

	public void setVar_origindeptuuid(String varOrigindeptuuid) {
		var_origindeptuuid = varOrigindeptuuid;
	}

	public ArrayList<bean_submit_target> getVar_extratargets() {
		return var_extratargets;
	}

	public void setVar_extratargets(ArrayList<bean_submit_target> varExtratargets) {
		var_extratargets = varExtratargets;
	}

	public String getVar_taskrecordId() {
		return var_taskrecordId;
	}

	public void setVar_taskrecordId(String varTaskrecordId) {
		var_taskrecordId = varTaskrecordId;
	}

	public String getVar_pretodoid() {
		return var_pretodoid;
	}

	public void setVar_pretodoid(String varPretodoid) {
		var_pretodoid = varPretodoid;
	}

	public String getVar_sendactorid() {
		return var_sendactorid;
	}

	public void setVar_sendactorid(String varSendactorid) {
		var_sendactorid = varSendactorid;
	}

	public String getVar_sendactortype() {
		return var_sendactortype;
	}

	public void setVar_sendactortype(String varSendactortype) {
		var_sendactortype = varSendactortype;
	}

	public String getVar_senddeptuuid() {
		return var_senddeptuuid;
	}

	public void setVar_senddeptuuid(String varSenddeptuuid) {
		var_senddeptuuid = varSenddeptuuid;
	}

	public String getVar_senddt() {
		return var_senddt;
	}

	public void setVar_senddt(String varSenddt) {
		var_senddt = varSenddt;
	}

	public String getVar_nexttodotitle() {
		return var_nexttodotitle;
	}

	public void setVar_nexttodotitle(String varNexttodotitle) {
		var_nexttodotitle = varNexttodotitle;
	}

	public String getVar_unitid() {
		return var_unitid;
	}

	public void setVar_unitid(String varUnitid) {
		var_unitid = varUnitid;
	}

	public void setNodeList(ArrayList<String> nodeList) {
		// nodeList and nodeMap are set independently. Replacing one does not update the other, so
		// keep them consistent.
		this.nodeList = nodeList;
	}

	public String getPiid() {
		return piid;
	}

	public void setPiid(String piid) {
		this.piid = piid;
	}

	public String getSwf() {
		return swf;
	}

	public void setSwf(String swf) {
		this.swf = swf;
	}

	public String getPactorid() {
		return pactorid;
	}

	public void setPactorid(String pactorid) {
		this.pactorid = pactorid;
	}

	public String getPactortype() {
		return pactortype;
	}

	public void setPactortype(String pactortype) {
		this.pactortype = pactortype;
	}

	public String getPdeptuuid() {
		return pdeptuuid;
	}

	public void setPdeptuuid(String pdeptuuid) {
		this.pdeptuuid = pdeptuuid;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String createDt) {
		create_dt = createDt;
	}

	public String getCreate_actorid() {
		return create_actorid;
	}

	public void setCreate_actorid(String createActorid) {
		create_actorid = createActorid;
	}

	public String getCreate_actortype() {
		return create_actortype;
	}

	public void setCreate_actortype(String createActortype) {
		create_actortype = createActortype;
	}

	public String getCreate_deptuuid() {
		return create_deptuuid;
	}

	public void setCreate_deptuuid(String createDeptuuid) {
		create_deptuuid = createDeptuuid;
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

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPnodetype() {
		return pnodetype;
	}

	public void setPnodetype(String pnodetype) {
		this.pnodetype = pnodetype;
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

	public String getPpiid() {
		return ppiid;
	}

	public void setPpiid(String ppiid) {
		this.ppiid = ppiid;
	}

	public String getPnodename() {
		return pnodename;
	}

	public void setPnodename(String pnodename) {
		this.pnodename = pnodename;
	}

	public String getPnodetitle() {
		return pnodetitle;
	}

	public void setPnodetitle(String pnodetitle) {
		this.pnodetitle = pnodetitle;
	}

	public String getStrhandler() {
		return strhandler;
	}

	public void setStrhandler(String strhandler) {
		this.strhandler = strhandler;
	}

	public IHandler getHandler() {
		return handler;
	}

	public void setHandler(IHandler handler) {
		this.handler = handler;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String getDeadprocess() {
		return deadprocess;
	}

	public void setDeadprocess(String deadprocess) {
		this.deadprocess = deadprocess;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getWarnyellow() {
		return warnyellow;
	}

	public void setWarnyellow(String warnyellow) {
		this.warnyellow = warnyellow;
	}

	public String getWarnred() {
		return warnred;
	}

	public void setWarnred(String warnred) {
		this.warnred = warnred;
	}

	public String getWarnamount() {
		return warnamount;
	}

	public void setWarnamount(String warnamount) {
		this.warnamount = warnamount;
	}

	public String getWarnperiod() {
		return warnperiod;
	}

	public void setWarnperiod(String warnperiod) {
		this.warnperiod = warnperiod;
	}

	public HashMap<Object, Object> getVariables() {
		return variables;
	}

	public void setVariables(HashMap<Object, Object> variables) {
		this.variables = variables;
	}

	public HashMap<String, WFNodeBean> getNodeMap() {
		return nodeMap;
	}

	public void setNodeMap(HashMap<String, WFNodeBean> nodeMap) {
		// Replacing the map does not touch nodeList, and getStartNode, getFirstNode and the other
		// lookups read only this map.
		this.nodeMap = nodeMap;
	}

	public HashMap<String, ArrayList<String>> getRouteMap() {
		return routeMap;
	}

	public void setRouteMap(HashMap<String, ArrayList<String>> routeMap) {
		this.routeMap = routeMap;
	}

	/**
	 * 获取代办任务的排序方式
	 */
	public String getTodoSort() {
		// Returns "" only when the variables map itself is null. If the key is absent the result
		// is null. A non-String value under the key throws ClassCastException at the cast.
		HashMap<Object, Object> variablesMap = this.getVariables();
		if (variablesMap == null) { // 如果没有排序方式，则按照默认排序方式
			return "";
		}
		return (String) variablesMap.get(WFConstant.VARIABLE_TodoSort);
	}

}
