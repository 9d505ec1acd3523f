/*
 * Handles a jBPM join: once beforeJoin approves, it picks the node after the join, assigns its
 * actors, adds one task record chained to the previous one, saves the workflow bean and calls
 * afterJoin. The next node and its actors come from the first submitted extra target when there is
 * one. If beforeJoin refuses, WFError.beforeJoin is called and nothing is recorded.
 */
package org.telnotro.module.wf.source.engine.core.handler;

import java.io.Serializable;
import java.util.ArrayList;

import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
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

public class handlerJoin implements EventListener, Serializable, Cloneable{

	private static final long serialVersionUID = 4279913912236314113L;
	private static uLogger logger=new uLogger(handlerJoin.class.getName());

	@SuppressWarnings("unchecked")
	@Override
	public void notify(EventListenerExecution execution) throws Exception {
		String operdt=WDK.getDateTime();
		operdt=uDate.DateAdd(operdt, "1", "6");
		
		EnvironmentImpl.getCurrent();
		String pdid = execution.getProcessInstance().getProcessDefinitionId();
		String piid = execution.getProcessInstance().getId();
		String nodename = execution.getActivity().getName();
		WFBean wb = WFEngine.wb_queryByPiid(piid);
		WFNodeBean wnb = wb.getNodeBean(nodename);
		ArrayList<bean_submit_target> targets = wb.getVar_extratargets();
		
		boolean isSuccess = wb.getHandler().beforeJoin(wb, nodename);
		if(isSuccess)
		{
			// Only the first submitted target is used; with none the next node is the join's first
			// child, which keeps its own actors.
			bean_submit_target bst=null;
			if (targets.size() > 0) {
				bst=targets.get(0);
			}
			
			// bst.getTarget() is used as the node name as given; the child-node fallback throws if
			// the join has no outgoing node.
			WFNodeBean wbChild=wb.getNodeBean(bst!=null?bst.getTarget():WFEngine.pd_getChildNodes(pdid,nodename).get(0));
			ArrayList<WFActorBean> actors = bst!=null?bst.getTargetactors():wbChild.getActors();
			wbChild.setActors(actors);
			// Sign type changes only with a submitted target; otherwise the child keeps its
			// current one.
			if(bst!=null) wbChild.setSign_signtype(bst.getSigntype());

			//保存流转跟踪记录
			String preid=wb.getVar_taskrecordId();
			String taskrecordId=WDK.getUUID();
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
			tr.setOpertype(WFConstant.Opertype_Join);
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
			// Not caught: a failure here skips the save and afterJoin.
			WFStart.handler_wfframe.taskrecordAdd(tr);
			
			WFEngine.wb_save(pdid, piid, wb);
			wb.getHandler().afterJoin(wb, nodename);
		}else
		{
			WFError.beforeJoin(nodename);
		}
	}

}
