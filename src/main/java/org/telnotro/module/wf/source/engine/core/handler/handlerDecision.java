/*
 * Chooses the outgoing node for a jBPM decision activity and logs the move in the task-record
 * trail. decide loads the workflow bean for the process instance and asks its handler's
 * beforeDecision hook. If the hook passes, processCondition takes the first node whose condition
 * holds, reading process variables, node variables or literals. Actors for that node come from a
 * matching submitted extra target; a task record chained to the previous one is then added, the
 * bean is saved and afterDecision runs. If the hook refuses, the first child node is returned and
 * nothing is recorded.
 */
package org.telnotro.module.wf.source.engine.core.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jbpm.api.jpdl.DecisionHandler;
import org.jbpm.api.model.OpenExecution;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
import org.telnotro.WDK;
import org.telnotro.core.util.uDate;
import org.telnotro.core.util.uLogger;
import org.telnotro.core.util.uMath;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.mount.WFError;
import org.telnotro.module.wf.mount.WFStart;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.bean.WFDecisionConditionBean;
import org.telnotro.module.wf.source.engine.core.bean.WFNodeBean;
import org.telnotro.module.wf.source.frame.core.bean.bean_submit_target;
import org.telnotro.module.wf.source.frame.core.bean.bean_taskrecord;

public class handlerDecision implements DecisionHandler, Serializable, Cloneable{

	private static final long serialVersionUID = -3009639989965110279L;

	private static uLogger logger=new uLogger(handlerDecision.class.getName());
	
	private static final String ltype_0="0";		//条件左侧为变量
	private static final String ltype_1="1";		//条件左侧为环节变量
	private static final String ltype_2="2";		//条件左侧为值
	private static final String rtype_0="0";		//条件右侧为变量
	private static final String rtype_1="1";		//条件右侧为环节变量
	private static final String rtype_2="2";		//条件右侧为值
	private static final String oper_0="0";			//条件=
	private static final String oper_1="1";			//条件<> !=
	private static final String oper_2="2";			//条件<
	private static final String oper_3="3";			//条件>
	private static final String oper_4="4";			//条件<=
	private static final String oper_5="5";			//条件>=
	private static final String oper_6="6";			//条件包含
	private static final String oper_7="7";			//条件不包含
	
	public String decide(OpenExecution execution) {
		
		String operdt=WDK.getDateTime();
		// The record time is the current time passed through uDate.DateAdd; the same value later
		// stamps both operdt and taskcreatedt of the record.
		operdt=uDate.DateAdd(operdt, "1", "6");
		
		EnvironmentImpl.getCurrent();
		String pdid = execution.getProcessInstance().getProcessDefinitionId();
		String piid = execution.getProcessInstance().getId();
		String nodename = execution.getActivity().getName();
		WFBean wb = WFEngine.wb_queryByPiid(piid);
		WFNodeBean wnb = wb.getNodeBean(nodename);
		ArrayList<String> childs = WFEngine.pd_getChildNodes(pdid, nodename);

		// Default route, the first child node, is kept only when beforeDecision refuses; get(0)
		// throws if the decision has no outgoing node.
		String target = childs.get(0);

		boolean isSuccess = wb.getHandler().beforeDecision(wb, nodename);
		if (isSuccess) {

			ArrayList<WFDecisionConditionBean> conds = wnb.getConditions();
			
			// Gives the empty string when no condition holds, which leads to the error branch
			// below, and decide then returns that empty string.
			target= processCondition(wb, wnb, conds);

			ArrayList<bean_submit_target> targets = wb
					.getVar_extratargets();

			// Picks the first submitted extra target whose name equals the chosen node exactly,
			// with case counting.
			bean_submit_target bst=null;
			if (targets.size() > 0) {
				for (bean_submit_target _target : targets) {
					if (_target.getTarget().equals(target))
					{
						bst = _target;
						break;
					}
				}
			}

				if (target != null && !"".equals(target)) {
					WFNodeBean wnbTarget = wb.getNodeBean(target);
					ArrayList<WFActorBean> actors=new ArrayList<WFActorBean>();
					if(bst!=null){
						actors =bst.getTargetactors(); 
					}
					// Actors are always overwritten: with no matching submitted target the node
					// gets an empty list, not its earlier actors.
					wnbTarget.setActors(actors);

					//保存流转跟踪记录
					String preid = wb.getVar_taskrecordId();
					String taskrecordId = WDK.getUUID();
					wb.setVar_taskrecordId(taskrecordId);
					bean_taskrecord tr = new bean_taskrecord();
					tr.setActorid(wb.getVar_sendactorid());
					tr.setActortype(wb.getVar_sendactortype());
					tr.setAgenttype(wb.getVar_agenttype());
					tr.setCreateactorid(wb.getCreate_actorid());
					tr.setCreateactortype(wb.getCreate_actortype());
					tr.setCreatedeptuuid(wb.getCreate_deptuuid());
					tr.setCreatedt(wb.getCreate_dt());
					tr.setDeptuuid(wb.getVar_senddeptuuid());
					tr.setId(taskrecordId);
					tr.setNodename(nodename);
					tr.setNodepage(wnb.getNodepage());
					tr.setNodetitle(wnb.getNodetitle());
					tr.setNodetype(wnb.getNodetype());
					tr.setOpercomment("");
					tr.setOperdt(operdt);
					tr.setOpertype(WFConstant.Opertype_Decision);
					tr.setOriginactorid(wb.getVar_originactorid());
					tr.setOriginactortype(wb.getVar_originactortype());
					tr.setOrigindeptuuid(wb.getVar_origindeptuuid());
					tr.setPdid(pdid);
					tr.setPiid(piid);
					tr.setPreid(preid);
					tr.setSigntype("");
					tr.setStatus(WFConstant.Record_Status_Normal);
					tr.setSubtaskid("");
					tr.setTarget(wnbTarget.getNodename());
					tr.setTargetactorls(actors);
					tr.setTaskcreatedt(operdt);
					tr.setTaskid("");
					tr.setTodoid("");
					// A failure to store the record is only printed, so the bean is still saved
					// and afterDecision still runs.
					try {
						WFStart.handler_wfframe.taskrecordAdd(tr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					WFEngine.wb_save(pdid, piid, wb);
					wb.getHandler().afterDecision(wb, nodename, target);
				}else
				{
					try {
						// Reached when no condition matched; an exception from the error hook is
						// printed and decide still returns the empty target.
						WFError.beforeDecision(nodename);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}

		return target;
	}	

	/**
	 * Evaluates the conditions in list order and collects the node name of each one that holds,
	 * duplicates included. On each side, type "0" reads a process variable from wb, "1" a node
	 * variable from wnb, and anything else uses the value as a literal; variable values are cast
	 * to String. Example: left literal "abc", oper "6", right literal "b" holds because "abc"
	 * contains "b", so that condition's node is added.
	 */
	public static List<String> processConditions(WFBean wb,WFNodeBean wnb,ArrayList<WFDecisionConditionBean> conds)
	{
		List<String> targets=new ArrayList<String>();
		
		for (int i = 0; i < conds.size(); i++) {
			String target = "";
			
			WFDecisionConditionBean wdcb=conds.get(i);
			
			String ltype=wdcb.getLtype();
			String lvalue=wdcb.getLvalue();
			String oper=wdcb.getOper();
			String rtype=wdcb.getRtype();
			String rvalue=wdcb.getRvalue();
			wdcb.getPushtype();
			String nodename=wdcb.getNodename();
			
			String left_value="";
			if(ltype.equals(ltype_0))
			{
				left_value=(String) wb.getVariable(lvalue);
			}else if(ltype.equals(ltype_1))
			{
				left_value=(String) wnb.getVariable(lvalue);
			}else 
			{
				left_value=lvalue;
			}
			
			// A missing value ends the whole scan, not just this condition: later conditions are
			// skipped and only the matches found so far are returned.
			if(left_value==null)
			{
				logger.warn("decision节点的未取到存在的流程变量或环节变量："+lvalue);
				break;
			}
			
			String right_value="";
			if(rtype.equals(rtype_0))
			{
				right_value=(String) wb.getVariable(rvalue);
			}else if(rtype.equals(rtype_1))
			{
				right_value=(String) wnb.getVariable(rvalue);
			}else 
			{
				right_value=rvalue;
			}
			
			// Same stop rule as for the left side.
			if(right_value==null)
			{
				logger.warn("decision节点的未取到存在的流程变量或环节变量："+rvalue);
				break;
				
			}
			
			// An operator code outside "0" to "7" leaves this false, so that condition never
			// matches.
			boolean isSuccess=false;
			if(oper.equals(oper_0)){//=
				if(left_value.equals(right_value))
				{
					isSuccess=true;
				}else
				{
					isSuccess=false;
				}
			}
			else if(oper.equals(oper_1)){
				if(!left_value.equals(right_value))
				{
					isSuccess=true;
				}else
				{
					isSuccess=false;
				}
			}
			else if(oper.equals(oper_2)){
				// Codes "2" to "5" order the operands by the sign of uMath.compare; "0" and "1"
				// use exact string equality.
				if(uMath.compare(left_value,right_value)<0)
				{
					isSuccess=true;
				}else
				{
					isSuccess=false;
				}
			}
			else if(oper.equals(oper_3)){
				if(uMath.compare(left_value,right_value)>0)
				{
					isSuccess=true;
				}else
				{
					isSuccess=false;
				}
			}
			else if(oper.equals(oper_4)){
				if(uMath.compare(left_value,right_value)<=0)
				{
					isSuccess=true;
				}else
				{
					isSuccess=false;
				}
			}
			else if(oper.equals(oper_5)){
				if(uMath.compare(left_value,right_value)>=0)
				{
					isSuccess=true;
				}else
				{
					isSuccess=false;
				}
			}
			else if(oper.equals(oper_6)){
				if(left_value.contains(right_value))
				{
					isSuccess=true;
				}else{
					isSuccess=false;
				}
			}
			else if(oper.equals(oper_7)){
				if(left_value.contains(right_value)==false)
				{
					isSuccess=true;
				}else
				{
					isSuccess=false;
				}
			}
			
			if(isSuccess)
			{
				target=nodename;
				targets.add(target);
			}
		}
		
		return targets;
	}
	
	/**
	 * Returns the first match, so the earliest condition in the list has priority; with no match
	 * it gives the empty string, not null.
	 */
	public static String processCondition(WFBean wb,WFNodeBean wnb,ArrayList<WFDecisionConditionBean> conds)
	{
		List<String> targets=processConditions(wb,wnb,conds);
		if(targets!=null&&targets.size()>0){
			return targets.get(0);
		}else
		{
			return "";
		}
	}

}
