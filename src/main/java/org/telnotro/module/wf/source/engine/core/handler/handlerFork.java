/*
 * Handles a jBPM fork: for each child node of the fork that has a submitted target of the same
 * name, it sets that child's actors and sign type, adds a task record, saves the workflow bean and
 * calls afterFork. Children with no submitted target get nothing and are left out of the taken
 * paths. The taken branch names are stored in the process variable "var_fork_" plus the activity
 * name. If beforeFork refuses, WFError.beforeFork is called instead.
 */
package org.telnotro.module.wf.source.engine.core.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;
import org.jbpm.jpdl.internal.activity.ForkActivity;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
import org.jbpm.pvm.internal.model.ActivityImpl;
import org.telnotro.WDK;
import org.telnotro.core.util.uDate;
import org.telnotro.core.util.uLogger;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.mount.WFError;
import org.telnotro.module.wf.mount.WFStart;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.bean.WFNodeBean;
import org.telnotro.module.wf.source.frame.core.bean.bean_submit_target;
import org.telnotro.module.wf.source.frame.core.bean.bean_taskrecord;

public class handlerFork implements EventListener, Serializable, Cloneable{

	private static final long serialVersionUID = 7598752801612500084L;
	private static uLogger logger=new uLogger(handlerFork.class.getName());

	@SuppressWarnings("unchecked")
	public void notify(EventListenerExecution execution) throws Exception {
		String operdt=WDK.getDateTime();
		operdt=uDate.DateAdd(operdt, "1", "6");
		
		EnvironmentImpl.getCurrent();
		String pdid = execution.getProcessInstance().getProcessDefinitionId();
		String piid = execution.getProcessInstance().getId();
		String nodename = execution.getActivity().getName();
		WFBean wb = WFEngine.wb_queryByPiid(piid);
		WFNodeBean wnb=wb.getNodeBean(nodename);

		ArrayList<bean_submit_target> targets = wb.getVar_extratargets();
		// When the submission names the fork itself as its only target, its nested targets are the
		// real branches: [fork F, next [A, B]] becomes [A, B]. Otherwise the list is used as
		// given.
		if(targets!=null&&targets.size()==1){
			bean_submit_target tt = targets.get(0);
			if(WFConstant.NODE_FROK.equals(tt.getTargettype())){
				if(tt.getNext_submit_target()!=null&&tt.getNext_submit_target().size()>0){
					targets=tt.getNext_submit_target();
				}
			}
		}
		boolean isSuccess=wb.getHandler().beforeFork(wb, nodename);
		if(isSuccess){
			ArrayList<String> childs=WFEngine.pd_getChildNodes(pdid,nodename);
			
			ArrayList<String> paths=new ArrayList<String>();
			// Every branch record follows the record before the fork.
			String preid=wb.getVar_taskrecordId();

			for(String child:childs)
			{
				WFNodeBean wbChild=wb.getNodeBean(child);
				ArrayList<WFActorBean> actors=new ArrayList<WFActorBean>();
				String signtype="0";
				boolean found=false;

				for(bean_submit_target bst:targets)
				{
					// Names match ignoring case; the first matching submitted target supplies
					// actors and sign type.
					if(bst.getTarget().equalsIgnoreCase(wbChild.getNodename())==false)
					{
						continue;
					}
					
					actors=bst.getTargetactors();
					signtype=bst.getSigntype();
					// paths follows the order of the fork's child nodes, not the order of the
					// submission.
					paths.add(bst.getTarget());
					found=true;
					break;
				}

				// children without a submitted target are skipped
				if(!found)
				{
					continue;
				}
				
				wbChild.setActors(actors);
				wbChild.setSign_signtype(signtype);
				

				//保存流转跟踪记录
				String taskrecordId=WDK.getUUID();
				// Each branch overwrites the current record id, so after the loop it holds the
				// last branch's record id, while every record's preid stays the pre-fork id.
				wb.setVar_taskrecordId(taskrecordId);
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
				tr.setOpertype(WFConstant.Opertype_Frok);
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
				tr.setTodoid("");
				// Not caught here: a failure aborts the remaining branches and skips this branch's
				// save and afterFork.
				WFStart.handler_wfframe.taskrecordAdd(tr);
				
				// Save and afterFork run once per taken branch, so the hook fires once for each
				// matched child.
				WFEngine.wb_save(pdid, piid, wb);
				wb.getHandler().afterFork(wb, nodename);				
				
			}
			
			//Set target list to process variable.
			ActivityImpl activity = (ActivityImpl)execution.getActivity();        
			String name = activity.getName();   
			// Written only when the activity runs ForkActivity; with no matched child the variable
			// holds an empty list.
			if(activity.getActivityBehaviour() instanceof ForkActivity){    
				execution.createVariable("var_fork_"+name, paths);
			}
		}else
		{
			WFError.beforeFork(nodename);
		}
	}

}
