package org.telnotro.module.wf.source.engine.core.handler;

import java.util.ArrayList;
import java.util.Iterator;

import org.jbpm.api.TaskService;
import org.jbpm.api.model.OpenExecution;
import org.jbpm.api.task.Assignable;
import org.jbpm.api.task.AssignmentHandler;
import org.jbpm.api.task.Participation;
import org.jbpm.api.task.Task;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
import org.jbpm.pvm.internal.task.OpenTask;
import org.jbpm.pvm.internal.task.TaskImpl;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.mount.WFError;
import org.telnotro.module.wf.mount.WFStart;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.bean.WFNodeBean;
import org.telnotro.module.wf.source.engine.core.monitor.WFMonitor;
import org.telnotro.module.wf.source.engine.core.monitor.WFOverdueBean;

/**
 * 任务分配处理器
 * <br>
 * 功能：
 * <br>
 * 1.初始化环节监视指标<br>
 * 2.缺省实现环节人员分配<br>
 * <br>
 * 实现流程扩展功能：
 * 1.beforeTaskAssign() 任务初始化开始前<br>
 * 2.afterTaskAssign()任务初始化结束后
 */
public class handlerAssignment implements AssignmentHandler{
	private static final long serialVersionUID = 3140214348080834558L;
	private static WDKLogger logger=new WDKLogger(handlerAssignment.class.getName());

	/**
	 * Precondition: the bean loaded by the instance id must contain a node named after the current
	 * activity.
	 */
	public void assign(Assignable assignable, OpenExecution execution) throws Exception {
		TaskImpl ti= (TaskImpl)assignable;								//当前环节任务
		EnvironmentImpl environmentImpl=EnvironmentImpl.getCurrent();
		TaskService taskService=environmentImpl.get(TaskService.class);
		
		String piid=execution.getProcessInstance().getId();
		String pdid=execution.getProcessDefinitionId();
		String nodename=execution.getActivity().getName();					//获取将要处理的环节
		
					
		WFBean wb=WFEngine.wb_queryByPiid(piid);
		WFNodeBean wnb=wb.getNodeBean(nodename);
		
		
		/*****************恢复流程自动完成首环节处理开始*******************/
		if(wnb.isFirst()){
			// On a recovered instance the first node creates nothing; resetting the flag to "0"
			// and saving limits the skip to this one pass, and the return also skips the monitor
			// and both hooks.
			String pi_recover=(String)wb.getVariable(WFConstant.VARIABLE_PI_RECOVER);//获取恢复流程实例标记
			if("1".equals(pi_recover)){
				logger.debug("流程实例["+piid+"]恢复流程，第一个环节待办不需要生成");  
				//恢复时首环节待办不再创建，并清除恢复标记
				wb.addVariable(WFConstant.VARIABLE_PI_RECOVER,"0");
				WFEngine.wb_save(pdid,piid, wb);
				logger.debug("流程实例["+piid+"]恢复流程，设置流程变量"+WFConstant.VARIABLE_PI_RECOVER+"值为0");
				return;
			}
		}
		/*****************恢复流程自动完成首环节处理结束*******************/
		
		Task task=taskService.createTaskQuery().processInstanceId(piid).activityName(nodename).uniqueResult();
		// Stays true for a node that is neither task, subprocess nor sign, so such a node is still
		// saved and afterTaskAssign gets an empty list.
		boolean isSuccess=true;
		
		/*****************流程环节监视指标初始化开始*******************/
		//初始化环节监视器指标参数{deadline,warnyellow,warnred,warnamount,warnperiod}
		WFOverdueBean wfob=new WFOverdueBean(pdid,piid,task.getId(),WFConstant.MONITOR_TYPE_TASK,wb.getCalendar(),"",WDK.getDateTime(),
				WDK.parseInt(wnb.getDeadline()),WDK.parseInt(wnb.getWarnyellow()),WDK.parseInt(wnb.getWarnred()),
				WDK.parseInt(wnb.getWarnamount()),WDK.parseInt(wnb.getWarnperiod()),0,0,0,0);
		// Thresholds come from the node bean as strings parsed by WDK.parseInt and are registered
		// against the id of the task found by the query above.
		WFMonitor.addMonitor(wfob);
		/*****************流程环节监视指标初始化结束*******************/


		
		/*****************缺省实现环节人员分配开始*******************/
		ArrayList<WFActorBean> actors=wb.getHandler().getNodeActors(wb,nodename,wnb.getActors());
		ArrayList<WFActorBean> as=new ArrayList<WFActorBean>();
		if(actors.size()==0) logger.warn("任务分配错误，没有关联人！");
		
		if(wnb.isTask()||wnb.isSubprocess()){
			//任务或子流程：所有人员作为候选人
			as=actors;
			isSuccess=wb.getHandler().beforeTaskAssign(wb,nodename,as);
			if(isSuccess){
				Iterator<WFActorBean> it=actors.iterator();
				WFActorBean wfab=null;
				while(it.hasNext()){
					wfab=it.next();
					//1.添加参与者
					ti.addParticipation(wfab.getActorId(),null,Participation.CANDIDATE);
					//2.创建todo
					if(!wnb.isSubprocess()){
						isSuccess=WFStart.handler_wfframe.todoAdd(wb,nodename,wfab, ti.getId(), "");
						if(!isSuccess){
							throw new Exception("待办分配失败");
						}
					}
				}
			}
		}else if(wnb.isSign()){
			//1：会签串行模式 2：会签并行模式
			if(wnb.isSignInSort()&&actors.size()>0){//串行会签（没有关联人时同并行：不建子任务）
				// Picks the first enabled actor and counts the skipped ones: for [A disabled, B
				// enabled, C] it picks B with nPos 1; if none is enabled it falls back to the
				// first actor with nPos equal to the list size.
				WFActorBean firstActor=actors.get(0);
				int nPos=0;
				Iterator<WFActorBean> it=actors.iterator();
				WFActorBean actor=null;
				while(it.hasNext()){
					actor=it.next();
					if(actor.isEnable()){
						firstActor=actor;
						break;
					}else{
						nPos++;
					}
				}
				as.add(firstActor);
				isSuccess=wb.getHandler().beforeTaskAssign(wb,nodename,as);
				if(isSuccess){
					String actorid=firstActor.getActorId();
					Task subTask=((OpenTask)task).createSubTask();
					subTask.setAssignee(actorid);
					// The position is kept on the node bean and persisted by the wb_save below.
					wnb.setSign_actorspos(nPos);
					isSuccess=WFStart.handler_wfframe.todoAdd(wb,nodename,firstActor, ti.getId(), subTask.getId());
					if(!isSuccess){
						throw new Exception("待办分配失败");
					}
				}
			}else{//并行会签
				as=actors;
				isSuccess=wb.getHandler().beforeTaskAssign(wb,nodename,as);
				if(isSuccess){
					Iterator<WFActorBean> it=actors.iterator();
					WFActorBean actor=null;
					while(it.hasNext()){
						actor=it.next();
						if(actor.isEnable()){
							String actorid=actor.getActorId();
							Task subTask=((OpenTask)task).createSubTask();
							subTask.setAssignee(actorid);
							isSuccess=WFStart.handler_wfframe.todoAdd(wb,nodename,actor, ti.getId(), subTask.getId());
							if(!isSuccess){
								throw new Exception("待办分配失败");
							}
						}
					}
				}
			}
		}
		// Saving first means afterTaskAssign runs once the new state, including a serial sign
		// position, is stored.
		if(isSuccess){
			WFEngine.wb_save(pdid,piid, wb);
			wb.getHandler().afterTaskAssign(wb,nodename,as);
		}else{
			WFError.beforeTaskAssign();
		}
	}
}
