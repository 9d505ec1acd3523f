/*
 * Runs custom nodes as a jBPM external activity. execute loads the workflow bean by instance id,
 * lets the bean's handler veto the step, sets actors on the next node, writes a task record
 * chained to the previous one, saves the bean and then leaves the node.
 */
package org.telnotro.module.wf.source.engine.core.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.jbpm.api.activity.ActivityExecution;
import org.jbpm.api.activity.ExternalActivityBehaviour;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uDate;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.mount.WFError;
import org.telnotro.module.wf.mount.WFStart;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.bean.WFNodeBean;
import org.telnotro.module.wf.source.frame.core.bean.bean_submit_target;
import org.telnotro.module.wf.source.frame.core.bean.bean_taskrecord;

/**
 * 自定义处理器
 * <br>
 * 功能：
 * <br>
 * 1.为目标环节设置人员和会签类型<br>
 * 2.记录任务历程<br>
 * 3.跳转到目标环节<br>
 * 实现流程扩展功能：
 * 1.beforeCustom() 处理前调用
 * 2.afterCustom() 处理后调用
 */
public class handlerCustom implements ExternalActivityBehaviour,Serializable , Cloneable {
	private static final long serialVersionUID = 960371236994364495L;
	private static WDKLogger logger=new WDKLogger(handlerCustom.class.getName());

	public void signal(ActivityExecution execution,String singalName, Map<String, ?> map) throws Exception {
		
	}
	
	/**
	 * Runs a custom node. It routes to the first extra target chosen at submission and records a
	 * task-history entry. It then saves the bean and leaves through that target's transition; with
	 * no target chosen it leaves by its first transition, whose node keeps its own actors.
	 */
	public void execute(ActivityExecution execution) throws Exception {		
		String operdt=WDK.getDateTime();
		// The shifted time is used as both the record's operation time and its task creation time.
		operdt=uDate.DateAdd(operdt, "1", "6");
		EnvironmentImpl.getCurrent();
		String pdid=execution.getProcessInstance().getProcessDefinitionId();
		String piid=execution.getProcessInstance().getId();
		String nodename=execution.getActivity().getName();
		//查询流程实例数据
		WFBean wb=WFEngine.wb_queryByPiid(piid);
		WFNodeBean wnb=wb.getNodeBean(nodename);
		ArrayList<bean_submit_target> targets=wb.getVar_extratargets();
		boolean isSuccess=wb.getHandler().beforeCustom(wb,nodename);
		
		if(isSuccess){
			bean_submit_target bst=null;
			// Only the first extra target is used; any others in the list are ignored here.
			if(targets.size()>0) bst=targets.get(0);
			// With no target chosen, the node must have at least one child node in the process
			// definition.
			WFNodeBean wbChild=wb.getNodeBean(bst!=null?bst.getTarget():WFEngine.pd_getChildNodes(pdid,nodename).get(0));
			ArrayList<WFActorBean> actors=bst!=null?bst.getTargetactors():wbChild.getActors();
			wbChild.setActors(actors);
			// Without a chosen target the child node keeps its own sign type.
			if(bst!=null) wbChild.setSign_signtype(bst.getSigntype());
			
			// The previous record id becomes this record's preid and the new UUID is stored in the
			// bean, so each record links back to the one before it.
			String preid =wb.getVar_taskrecordId();
			String taskrecordId=WDK.getUUID();
			wb.setVar_taskrecordId(taskrecordId);
			/******************任务历程处理开始*******************/
			bean_taskrecord tr=new bean_taskrecord();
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
			tr.setOpertype(WFConstant.Opertype_Custom);
			tr.setOriginactorid(wb.getVar_originactorid());
			tr.setOriginactortype(wb.getVar_originactortype());
			tr.setOrigindeptuuid(wb.getVar_origindeptuuid());
			tr.setPdid(pdid);
			tr.setPiid(piid);
			tr.setPreid(preid);
			tr.setSigntype("");
			tr.setStatus(WFConstant.Record_Status_Normal);
			tr.setSubtaskid("");
			tr.setTarget(wbChild.getNodename());
			tr.setTargetactorls(actors);
			tr.setTaskcreatedt(operdt);
			tr.setTaskid("");
			tr.setTodoid("");//自定义环节不生成待办
			WFStart.handler_wfframe.taskrecordAdd(tr);
			
			/******************任务历程处理结束*******************/
			WFEngine.wb_save(pdid,piid, wb);
			// Runs after the save above; that save also comes before take, so a target task node's
			// assignment, which reloads the bean by instance id, sees the actors set here.
			wb.getHandler().afterCustom(wb,nodename);
			execution.take(bst!=null?bst.getTarget():null);//跳转到目标环节（未选目标时走第一条转向）
		}else{
			// When beforeCustom refuses, no record is written, nothing is saved and the execution
			// does not leave the node.
			WFError.beforeCustom(nodename);
		}
		
	}
}
