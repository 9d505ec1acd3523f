/*
 * Gathers what is needed to start a workflow instance. The constructor takes the session user, the
 * process definition id, the candidate actors, a title and a unit id. It loads the definition
 * through WFEngine.wb_create, stores the first node's name, and copies the definition's calendar,
 * deadline, warning and overdue settings. The operator is the session account, typed as
 * ACTORTYPE_Normal, with the session org id as its department, and operdt is the current time from
 * WDK.getDateTime. Every parent-process field starts as an empty string and param starts as an
 * empty map, so starting a top-level process can leave them untouched, while a child start sets
 * them through the setters.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.bean.WFNodeBean;

//工作流启动对象
public class bean_start extends org.telnotro.core.base.BaseBean{
	private static final long serialVersionUID = 6118905140478704524L;
	String pdid;//流程ID
	private String calendar;//日历
	private String deadline;//实例完成时限
	private String warnyellow;//预警时限
	private String warnred;//预警时限
	private String warnamount;//提醒次数
	private String warnperiod;//提醒间隔
	private String deadprocess;//超时阅读方式 0终止 1继续
	/**
	 * The constructor never sets this field, so it stays null until setStrhandler is called.
	 */
	private String strhandler;//流程启动实现类
	private String firstnode;//首节点
	/**
	 * The caller's list reference is kept as given, not copied, so later changes the caller makes
	 * to that list show up here.
	 */
	private ArrayList<WFActorBean>  actors;//可操作用户列表
	private String operactorid; //执行者 ID org_id/role_id/account_id
	private String operactortype; //执行者类别0帐户 1角色 2单位
	private String operdeptuuid; //执行者部门ID，可选不填
	private String operdt;//操作日期
	private String title;//流程标题
	private String unitid;//商户ID
	
	//父级引擎信息
	private String ppdid;//父级流程ID
	private String ppdname;//父级流程名称
	private String ppdversion;//父级流程版本
	private String pcnname;//父级流程中文名
	private String ppiid;//父级实例ID
	private String pnodename;//父级节点名称
	private String pnodetype;//父级节点类别
	private String pnodetitle;//父级节点中文名
	private String pactorid;//父级操作者ID
	private String pactortype;//父级操作者类别
	private String pdeptuuid;//父级部门ID
	
	private HashMap<String,String> param;
	public bean_start(BaseSessionUser su,
					  String pdid,
					  ArrayList<WFActorBean> actors,
					  String title,
					  String unitid)
	{
		this.pdid = pdid;
		this.operactorid = su.getAccount_id();
		this.operactortype = WFConstant.ACTORTYPE_Normal;
		this.operdeptuuid = su.getOrg_id();
		// The definition is read once, here. firstnode and the timing fields hold the strings it
		// returned at this moment, and the bean does not reload them.
		WFBean wb = WFEngine.wb_create(pdid);
		WFNodeBean wnbFirst = wb.getFirstNode();
		this.operdt = WDK.getDateTime();
		this.title = title;
		this.unitid = unitid;
		this.actors = actors;
		this.firstnode = wnbFirst.getNodename();
		this.calendar = wb.getCalendar();
		this.deadline = wb.getDeadline();
		this.warnyellow = wb.getWarnyellow();
		this.warnred = wb.getWarnred();
		this.warnamount = wb.getWarnamount();
		this.warnperiod = wb.getWarnperiod();
		this.deadprocess = wb.getDeadprocess();
		// These are set to empty strings rather than left null, so getters of the parent fields on
		// a top-level start return "".
		this.ppdid = new String();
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
		// addParam and getParamValue both work on this map. If setParam is given null, a later
		// addParam call throws a NullPointerException.
		this.param = new HashMap<String, String>();
	}
	@Override
	public JSONObject toJSON(){
		return null;}
	@Override
	public HashMap<String, String> toMap() {return null;};
	
	/**
	 * A repeated key overwrites the earlier value, as HashMap.put does.
	 */
	public void addParam(String key,String value)
	{
		this.param.put(key, value);
	}
	/**
	 * Returns null when the key was never added.
	 */
	public String getParamValue(String key)
	{
		return this.param.get(key);
	}
	/**
	 * Returns the live map, so a caller's changes to it change this bean's parameters.
	 */
	public HashMap<String, String> getParam() {
		return param;
	}
	public void setParam(HashMap<String, String> param) {
		this.param = param;
	}
	public String getPdid() {
		return pdid;
	}

	public void setPdid(String pdid) {
		this.pdid = pdid;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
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

	public String getDeadprocess() {
		return deadprocess;
	}

	public void setDeadprocess(String deadprocess) {
		this.deadprocess = deadprocess;
	}
	public ArrayList<WFActorBean> getActors() {
		return actors;
	}

	public void setActors(ArrayList<WFActorBean> actors) {
		this.actors = actors;
	}
	public String getFirstnode() {
		return firstnode;
	}

	public void setFirstnode(String firstnode) {
		this.firstnode = firstnode;
	}
	public String getOperactorid() {
		return operactorid;
	}

	public void setOperactorid(String operactorid) {
		this.operactorid = operactorid;
	}

	public String getOperactortype() {
		return operactortype;
	}

	public void setOperactortype(String operactortype) {
		this.operactortype = operactortype;
	}

	public String getOperdeptuuid() {
		return operdeptuuid;
	}

	public void setOperdeptuuid(String operdeptuuid) {
		this.operdeptuuid = operdeptuuid;
	}

	public String getOperdt() {
		return operdt;
	}

	public void setOperdt(String operdt) {
		this.operdt = operdt;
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
	public String getPnodetype() {
		return pnodetype;
	}
	public void setPnodetype(String pnodetype) {
		this.pnodetype = pnodetype;
	}
	public String getPnodetitle() {
		return pnodetitle;
	}
	public void setPnodetitle(String pnodetitle) {
		this.pnodetitle = pnodetitle;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUnitid() {
		return unitid;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
	public String getStrhandler() {
		return strhandler;
	}
	public void setStrhandler(String strhandler) {
		this.strhandler = strhandler;
	}
	@Override
	public void parseMap(HashMap<String, String> map) {
		
	}
	@Override
	public void parseJSON(JSONObject jo) {
		
	}
}
