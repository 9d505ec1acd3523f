/*
 * Carries one workflow step's submission. It is built from the to-do item being handled and
 * records the action type, comment, time and acting user. It also records the original handler and
 * that item's former state, and the next step's target and target actors as supplied by the
 * engine. Child-process targets sit in extratargets, each a bean_submit_target that can nest
 * further targets. isSubmit, isRecover and isBack compare opertype with WFConstant codes ignoring
 * case, and isNodeSign checks the to-do's node type. getAllActors merges this submission's own
 * target actors with those of every extra target into one list with no repeated actor id.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONObject;

import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.mount.WFConstant;

//工作流流转对象
public class bean_submit extends BaseBean{
	
	private static final long serialVersionUID = -4340950306301501595L;
	private String todoid;//流程办理事项ID
	private bean_todo todo;//起始办理项
	private String opertype;//办理动作
	private String opercomment;//办理意见
	private String operdt;//办理时间
	private String actorid;//办理人ID
	private String actortype;//办理人类别
	private String deptuuid;//办理人部门ID
	
	//1 待办2 已办3 在办(回收 1已办2在办才可)
	private String agenttype;//原办理事项状态
	
	private String originactorid;//原办理人id
	private String originactortype;//原办理人类别
	private String origindeptuuid;//原办理人部门
	
	private String isdeputesign;//是并联签名
	//from engine
	private String ptarget;//上级办理者id
	private String ptargettype;//上级办理者类别
	private String signtype;//会签类别 null 正常 分发,可转办重定向到转办人,包括后续操作都要跟随 或签,自动将多个target合并为1
	private String target;//办理者
	private String targettype;//办理者类别
	private ArrayList<WFActorBean> targetactors;//办理者列表
	
	private String title;//流程标题
	private String unitid;//商户ID
	private String unittodopushtype;//推送类别
	
	//子流程要提交的目标
	ArrayList<bean_submit_target> extratargets;
	
	public bean_submit(bean_todo todo){
		this.todo = todo;
		this.todoid = todo.getId();
		this.extratargets = new ArrayList<bean_submit_target>();
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
	
	@Override
	public HashMap<String, String> toMap() {
		return null;
	};
	
	/**
	 * The constant is on the left of the comparison, so a null node type on the to-do gives false
	 * instead of throwing.
	 */
	public boolean isNodeSign()
	{
		if(WFConstant.NODE_SIGN.equalsIgnoreCase(this.todo.getNodetype()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * A null opertype gives false here and in isRecover and isBack, because equalsIgnoreCase(null)
	 * returns false.
	 */
	public boolean isSubmit()
	{
		if(WFConstant.Opertype_Submit.equalsIgnoreCase(this.opertype))
		{
			return true;
		}
		return false;
	}

	public boolean isRecover()
	{
		if(WFConstant.Opertype_Recover.equalsIgnoreCase(this.opertype))
		{
			return true;
		}
		return false;
	}
	public boolean isBack()
	{
		if(WFConstant.Opertype_Back.equalsIgnoreCase(this.opertype))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Own targetactors come first, in list order, then each extra target's getAllActors result in
	 * turn. The first actor seen with a given actor id is kept and later ones are skipped. For
	 * example, targetactors [A,B] with one extra target holding [B,C] gives [A,B,C], where B is
	 * the instance from targetactors. Only the actor id is compared, so two entries with the same
	 * id but different types count as one.
	 */
	public ArrayList<WFActorBean> getAllActors()
	{
		ArrayList<WFActorBean> actors = new ArrayList<WFActorBean>();
		Set<String> actormap = new HashSet<String>();
		if(this.targetactors!=null){
			for(int i=0;i<this.targetactors.size();i++)
			{
				WFActorBean actor = this.targetactors.get(i);
				String key = actor.getActorId();
				if(!actormap.contains(key))
				{
					actors.add(actor);
					actormap.add(key);
				}
			}	
		}
		
		// When extratargets has been set to null, only the deduplicated own actors are returned.
		if(this.extratargets!=null){
			for(int i=0;i<this.extratargets.size();i++)
			{
				bean_submit_target submittarget = this.extratargets.get(i);
				ArrayList<WFActorBean> extratargetactors = submittarget.getAllActors();
				for(WFActorBean actor:extratargetactors)
				{
					String key = actor.getActorId();
					if(!actormap.contains(key))
					{
						actors.add(actor);
						actormap.add(key);
					}
				}
			}	
		}else{
			return actors;
		}
		
		return actors;
	}
	
	public String getTodoid() {
		return todoid;
	}
	public String getIsdeputesign() {
		return isdeputesign;
	}
	public void setIsdeputesign(String isdeputesign) {
		this.isdeputesign = isdeputesign;
	}
	public ArrayList<bean_submit_target> getExtratargets() {
		return extratargets;
	}
	public void setExtratargets(ArrayList<bean_submit_target> extratargets) {
		this.extratargets = extratargets;
	}
	public void setTodoid(String todoid) {
		this.todoid = todoid;
	}
	public bean_todo getTodo() {
		return todo;
	}
	public void setTodo(bean_todo todo) {
		this.todo = todo;
	}
	public String getOpertype() {
		return opertype;
	}
	public void setOpertype(String opertype) {
		this.opertype = opertype;
	}
	public String getOpercomment() {
		return opercomment;
	}
	public void setOpercomment(String opercomment) {
		this.opercomment = opercomment;
	}
	public String getOperdt() {
		return operdt;
	}
	public void setOperdt(String operdt) {
		this.operdt = operdt;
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
	public String getDeptuuid() {
		return deptuuid;
	}
	public void setDeptuuid(String deptuuid) {
		this.deptuuid = deptuuid;
	}
	public String getAgenttype() {
		return agenttype;
	}
	public void setAgenttype(String agenttype) {
		this.agenttype = agenttype;
	}
	
	public String getOriginactorid() {
		return originactorid;
	}
	public void setOriginactorid(String originactorid) {
		this.originactorid = originactorid;
	}
	public String getOriginactortype() {
		return originactortype;
	}
	public void setOriginactortype(String originactortype) {
		this.originactortype = originactortype;
	}
	public String getOrigindeptuuid() {
		return origindeptuuid;
	}
	public void setOrigindeptuuid(String origindeptuuid) {
		this.origindeptuuid = origindeptuuid;
	}
	
	public String getPtarget() {
		return ptarget;
	}
	public void setPtarget(String ptarget) {
		this.ptarget = ptarget;
	}
	public String getPtargettype() {
		return ptargettype;
	}
	public void setPtargettype(String ptargettype) {
		this.ptargettype = ptargettype;
	}
	public String getSigntype() {
		return signtype;
	}
	public void setSigntype(String signtype) {
		this.signtype = signtype;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTargettype() {
		return targettype;
	}
	public void setTargettype(String targettype) {
		this.targettype = targettype;
	}
	public ArrayList<WFActorBean> getTargetactors() {
		return targetactors;
	}
	public void setTargetactors(ArrayList<WFActorBean> targetactors) {
		this.targetactors = targetactors;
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
	public String getUnittodopushtype() {
		return unittodopushtype;
	}
	public void setUnittodopushtype(String unittodopushtype) {
		this.unittodopushtype = unittodopushtype;
	}
}
