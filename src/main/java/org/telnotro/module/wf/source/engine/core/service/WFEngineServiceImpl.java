/*
 * Wraps the process, repository, execution, task and history services of a jBPM 4 engine to deploy
 * process definitions, inspect their activity graphs and drive process instances. The services are
 * injected through setters. The graph helpers load a definition by id and walk incoming or
 * outgoing transitions by activity name. transition_Signal moves an execution from one activity to
 * any other: it reuses an outgoing transition to the target or adds a temporary one, signals it,
 * then uses getLevel and endForkExecutions to collapse concurrent child executions when the jump
 * leaves fork branches. task_complete resolves a task's activity and delegates to
 * transition_Signal.
 */
package org.telnotro.module.wf.source.engine.core.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jbpm.api.Execution;
import org.jbpm.api.ExecutionService;
import org.jbpm.api.HistoryService;
import org.jbpm.api.ProcessDefinition;
import org.jbpm.api.ProcessDefinitionQuery;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.RepositoryService;
import org.jbpm.api.TaskService;
import org.jbpm.api.history.HistoryProcessInstance;
import org.jbpm.api.model.Activity;
import org.jbpm.api.model.Transition;
import org.jbpm.api.task.Task;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
import org.jbpm.pvm.internal.model.ActivityImpl;
import org.jbpm.pvm.internal.model.ExecutionImpl;
import org.jbpm.pvm.internal.model.ProcessDefinitionImpl;
import org.jbpm.pvm.internal.model.TransitionImpl;
import org.jbpm.pvm.internal.session.DbSession;

public class WFEngineServiceImpl implements WFEngineService {
	/**
	 * None of these services is created here, so each must be set through its setter before any
	 * method that uses it is called.
	 */
	private ProcessEngine processEngine;	
	private RepositoryService repositoryService;
	private ExecutionService executionService;
	private TaskService taskService;
	private HistoryService historyService;
	
	public ProcessEngine getProcessEngine() {
		return processEngine;
	}

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	public RepositoryService getRepositoryService() {
		return repositoryService;
	}

	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public ExecutionService getExecutionService() {
		return executionService;
	}

	public void setExecutionService(ExecutionService executionService) {
		this.executionService = executionService;
	}

	public TaskService getTaskService() {
		return taskService;
	}

	public void setTaskService(TaskService taskService) {
		this.taskService = taskService;
	}

	public HistoryService getHistoryService() {
		return historyService;
	}

	public void setHistoryService(HistoryService historyService) {
		this.historyService = historyService;
	}

	/**
	 * Deploys both files as one deployment only when both exist. If either file is missing, or
	 * deployment throws (the exception is only printed), it returns an empty string rather than
	 * null, so callers must test for empty.
	 */
	public String deploy(String jpdlPath, String pngPath) {
		String deploymentId=new String();
		try{
			File jpdlFile=new File(jpdlPath);
			File pngFile=new File(pngPath);		
			if(jpdlFile.exists() && pngFile.exists()){
				deploymentId = repositoryService
				.createDeployment()
				.addResourceFromFile(jpdlFile)
				.addResourceFromFile(pngFile)
				.deploy();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return deploymentId;
	}

	public ProcessDefinition getProcessDefinitionByDeploymenetId(
			String deploymentId) {
		return repositoryService.createProcessDefinitionQuery()
		 .deploymentId(deploymentId)
		 .uniqueResult();
	}

	/**
	 * Returns the first match, or null when no definition has the id or the query throws. The
	 * graph methods below cast this result directly, so they need an existing id.
	 */
	public ProcessDefinition getProcessDefinitionById(String pdid) {		
		ProcessDefinition pd=null;
		try{
			ProcessDefinitionQuery pdq=repositoryService.createProcessDefinitionQuery()
			 .processDefinitionId(pdid);
			if(pdq.count()>0){
				pd=pdq.list().get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		return pd;
	}

	/**
	 * isCascade chooses deleteDeploymentCascade over deleteDeployment. The result is always true;
	 * failures surface only as exceptions.
	 */
	public boolean removeProcessDefinitionByDeploymentid(
			String deploymentid, boolean isCascade) {
		if(isCascade){
			repositoryService.deleteDeploymentCascade(deploymentid);
		}else{
			repositoryService.deleteDeployment(deploymentid);
		}		
		return true;
	}

	/**
	 * Maps every activity name to the names of all activities it can be reached from. Example: for
	 * start -> a -> b, the walk from b prepends a and then start, giving b -> [start, a].
	 */
	public HashMap<String, ArrayList<String>> getParentPath(String pdid) {		
		ProcessDefinition pd = getProcessDefinitionById(pdid);
		ProcessDefinitionImpl pdi = (ProcessDefinitionImpl)pd;
		
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		ArrayList<Activity> actvList = (ArrayList<Activity>) pdi.getActivities();
		Iterator<Activity> it = actvList.iterator();
		while(it.hasNext()){
			Activity actv = it.next();
			ArrayList<String> list = new ArrayList<String>();
			getParentPath_iterator(actv,list); //深度优先遍历所有父节点
			//去掉重复的节点
			ArrayList<String> uniquePath = new ArrayList<String>();
			Iterator<String> nameIt= list.iterator();
			while (nameIt.hasNext()) {
				String nodename = nameIt.next();
				if(!uniquePath.contains(nodename)){
					uniquePath.add(nodename);
				}
			}
			map.put(actv.getName(), uniquePath); 
		}	
		return map;
	}
	/**
	 * list is both the accumulator and the visited set. Each unseen source name is prepended
	 * before recursing into it, so the walk stops at activities with no incoming transitions, and
	 * the contains check stops it on cycles.
	 */
	private ArrayList<String> getParentPath_iterator(Activity pActv,ArrayList<String> list){
		ArrayList<Transition> inlist=(ArrayList<Transition>) pActv.getIncomingTransitions();
		Iterator<Transition> it=inlist.iterator();
		while(it.hasNext()){
			Transition tran=it.next();
			Activity pa=tran.getSource();
			String nodename=pa.getName();
			if(list.contains(nodename)){
				continue;
			}else{
				list.add(0, nodename);
			}			
			getParentPath_iterator(pa,list);			
		}
		return list;	
		
	}
	private ArrayList<String> getParentPath_breadth(Activity pActv,ArrayList<String> list){
		ArrayList<Transition> inlist=(ArrayList<Transition>) pActv.getIncomingTransitions();
		Iterator<Transition> it=inlist.iterator();
		
		ArrayList<Activity> iteratorList = new ArrayList<Activity>();
		
		while(it.hasNext()){
			Transition tran=it.next();
			Activity pa=tran.getSource();
			String nodename=pa.getName();
			if(list.contains(nodename)){
				continue;
			}else{
				list.add(0, nodename);
			}			
			iteratorList.add(pa);
		}
		for (Activity activity : iteratorList) {
			getParentPath_breadth(activity,list);
		}
		return list;		
	}

	/**
	 * Lists only direct predecessors, one entry per incoming transition, so two transitions from
	 * the same source give that name twice.
	 */
	public ArrayList<String> getParentNodes(String pdid, String nodename) {
		ArrayList<String> list=new ArrayList<String>();
		ProcessDefinition pd=getProcessDefinitionById(pdid);
		ProcessDefinitionImpl pdi = (ProcessDefinitionImpl)pd;
		ActivityImpl node =  pdi.getActivity(nodename);		
		ArrayList<Transition> inlist=(ArrayList<Transition>) node.getIncomingTransitions();
		Iterator<Transition> it=inlist.iterator();
		while(it.hasNext()){
			Transition tran=it.next();
			Activity pa=tran.getSource();
			list.add(pa.getName());
		}
		return list;
	}

	/**
	 * Names the destination of each outgoing transition in the definition's order, keeping
	 * duplicates.
	 */
	public ArrayList<String> getChildNodes(String pdid, String nodename) {
		ArrayList<String> list=new ArrayList<String>();
		ProcessDefinition pd=getProcessDefinitionById(pdid);	
		ProcessDefinitionImpl pdi = (ProcessDefinitionImpl)pd;
		ActivityImpl actvimpl=pdi.findActivity(nodename);
		ArrayList<TransitionImpl> outlist=(ArrayList<TransitionImpl>) actvimpl.getOutgoingTransitions();
		Iterator it=outlist.iterator();
		while(it.hasNext()){
			TransitionImpl transition=(TransitionImpl) it.next();
			list.add(transition.getDestination().getName());
		}
		return list;
	}

	//沿第一条进入转向向上回溯，经过fork加一层、经过join减一层，到达目标节点时返回层次，遇到start或回到走过的节点（环）返回-999
	public int getLevel(String pdid, String nodename, String targetNodename, int defaultLevel, Set<String> visited) {	
		// visited must be mutable and is shared by the whole recursion. The definition is reloaded
		// on every recursive step.
		if (!visited.add(nodename)) {
			return -999;
		}
		ProcessDefinition pd = getProcessDefinitionById(pdid);
		ProcessDefinitionImpl pdi = (ProcessDefinitionImpl) pd;
		ActivityImpl node = pdi.getActivity(nodename);

		ArrayList<Transition> inlist = (ArrayList<Transition>) node.getIncomingTransitions();
		Iterator<Transition> it = inlist.iterator();
		if (it.hasNext()) {
			Transition tran = it.next();
			Activity pa = tran.getSource();
			String type = pa.getType();

			if ("fork".equals(type)) {
				defaultLevel++;
				return getLevel(pdid, pa.getName(), targetNodename,defaultLevel,visited);
			} else if ("join".equals(type)) {
				defaultLevel--;
				return getLevel(pdid, pa.getName(), targetNodename,defaultLevel,visited);
			} else if ("start".equals(type)) {
				return -999;
			}
			if (pa.getName().equals(targetNodename)) {
				return defaultLevel;
			} else {
				return getLevel(pdid, pa.getName(), targetNodename,defaultLevel,visited);
			}
		} else {
			return defaultLevel;
		}
	}
	
	/**
	 * Children are gathered into endCo first and ended in a second loop, so no execution is ended
	 * while pi.getExecutions() is being iterated.
	 */
	public void endForkExecutions(ExecutionImpl pi,String targetNodename) {
		Collection<ExecutionImpl> concurrentExecutions = pi.getExecutions();
		Collection<ExecutionImpl> endCo = new ArrayList<ExecutionImpl>();
		for(ExecutionImpl concurrentExecution:concurrentExecutions){
			if(!targetNodename.equals(concurrentExecution.getActivityName())){
				endCo.add(concurrentExecution);
			}
		}		
		for(ExecutionImpl endExecution:endCo){
			endExecution.end();
		}
	}

	/**
	 * id becomes the new instance's business key.
	 */
	public ProcessInstance startProcessInstanceById(String pdid, String id) {
		return executionService.startProcessInstanceById(pdid, id);
	}

	public ArrayList<ProcessInstance> getProcessInstanceByProcessDefinitionId(String pdid) {
		return (ArrayList<ProcessInstance>) executionService.createProcessInstanceQuery().processDefinitionId(pdid).list();
	}
	
	public ProcessInstance getProcessInstanceById(String piid) {
		return executionService.createProcessInstanceQuery().processInstanceId(piid).uniqueResult();
	}
	
	public HistoryProcessInstance getProcessInstanceHisById(String piid) {
		return historyService.createHistoryProcessInstanceQuery().processInstanceId(piid).uniqueResult();
	}
	
	public ProcessInstance getProcessInstanceByExecutionId(String executionId) {
		return (ProcessInstance) executionService.findExecutionById(executionId).getProcessInstance();
	}

	public Task getTaskById(String taskid) {
		return taskService.getTask(taskid);
	}

	public ArrayList<String> getActivityNodes(ProcessInstance pi) {
		ArrayList<String> nodes = new ArrayList<String>();
		// Each active activity name appears once. For a suspended instance, the set is replaced by
		// the single activity name of the instance's own execution.
		Set<String> set = pi.findActiveActivityNames();
		if(pi.isSuspended()){//如果流程处于暂停状态下，挂起的流程实例是找不到正在执行的节点
			set.clear();
			ExecutionImpl execution = (ExecutionImpl) pi;
			set.add(execution.getActivityName());
		}
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String name = it.next();
			nodes.add(name);
		}	
		return nodes;
	}
	
	//跳转功能,piid=当前实例，sourceNode=当前节点，targetNode=跳转的目标节点
	public void transition_Signal(String piid,String sourceNode,String targetNode){
		ProcessInstance pi= executionService.findProcessInstanceById(piid);
		// With no source given, the first active activity name is used, which is arbitrary if
		// several branches are active.
		if(sourceNode==null){
			Set<String> activynameSet =pi.findActiveActivityNames();
			if(activynameSet!=null&&activynameSet.size()>0){
				Iterator<String>  it = activynameSet.iterator();
				if(it.hasNext()){
					sourceNode = it.next();
				}
			}
		}
		String pdid=pi.getProcessDefinitionId();
		ProcessDefinitionImpl pd =(ProcessDefinitionImpl)repositoryService.createProcessDefinitionQuery().processDefinitionId(pdid).uniqueResult();	
		
		Execution exec=null;
		
		if(pi.findActiveActivityNames().size()==0){
			//流程实例没有活动节点时，重新启动流程实例
			ProcessInstance hispi=pi;
			// The replacement instance reuses the old instance's business key, and sourceNode is
			// resolved again only if it is still blank.
			pi=startProcessInstanceById(pdid,pi.getKey());
			if(sourceNode==null||sourceNode.trim().length()==0){
				Set<String> activynameSet =pi.findActiveActivityNames();
				if(activynameSet!=null&&activynameSet.size()>0){
					Iterator<String>  it = activynameSet.iterator();
					if(it.hasNext()){
						sourceNode = it.next();
					}
				}
			}
			//删除原流程实例记录
			DbSession dbSession = EnvironmentImpl.getFromCurrent(DbSession.class, false);
			dbSession.delete(hispi);
		}
		// This execution at sourceNode is the one signalled, and the fork cleanup below climbs
		// from it through its parents.
		exec=pi.findActiveExecutionIn(sourceNode);
		ActivityImpl sourceActivity=pd.findActivity(sourceNode);
		
		//如果未指定target节点，则直接signal当前节点
		if(targetNode==null || "".equals(targetNode)){
			executionService.signalExecutionById(exec.getId());//无跳转目标，直接执行
			return;
		}		
		
		ActivityImpl targetActivity=pd.findActivity(targetNode);
		boolean hasOutline=false;
		String targetTranName="";
		List<Transition> outs=sourceActivity.getOutgoingTransitions();		
		Iterator<Transition> it=outs.iterator();
		while(it.hasNext()){
			Transition outTran=it.next();
			String tranName=outTran.getName();
			String target=outTran.getDestination().getName();
			//转向没有名称，需指定转向名称
			if(tranName==null||"".equals(tranName)){
				tranName="to"+target;
				// The generated name is set on the definition object and is not undone below, even
				// for transitions that do not lead to the target.
				TransitionImpl outTranImpl=(TransitionImpl) outTran;
				outTranImpl.setName(tranName);
			}
			// The first transition whose destination is the target wins. hasOutline=true means a
			// real path exists, so no temporary transition is added and no fork cleanup runs.
			if(target.equals(targetNode)){
				hasOutline=true;
				targetTranName=outTran.getName();
				break;
			}
		}
		if(!hasOutline){
			//创建从当前节点到目标节点的临时转向，执行后删除
			TransitionImpl  transition=sourceActivity.createOutgoingTransition();
			transition.setName("to"+targetNode);//这里默认给一个名称
			transition.setDestination(targetActivity);
			sourceActivity.addOutgoingTransition(transition);			
			targetTranName="to"+targetNode;
		}
		// Signalling by transition name moves exec along that transition to targetNode.
		executionService.signalExecutionById(exec.getId(),targetTranName);
		
		// Level counts the fork boundaries crossed by the jump. Each pass reactivates the parent
		// execution and ends its children not at the target, then climbs one level, e.g. level 1
		// collapses one fork.
		if(!hasOutline){
			// The climb starts at sourceNode, so level counts the forks between targetNode and
			// sourceNode on the first-incoming path. A result of zero or -999 (start reached, or a
			// cycle) skips the loop.
			int level=getLevel(pdid, sourceNode, targetNode,0,new HashSet<String>());
			while(level>0){
				ExecutionImpl parentExec=(ExecutionImpl) exec.getParent();
				// A root execution has no parent, so the climb stops early.
				if(parentExec==null){
					break;
				}
				// The parent is set to the active state that matches its role: root when it is the
				// process instance, concurrent otherwise.
				if(parentExec.getIsProcessInstance()){
					parentExec.setState(ExecutionImpl.STATE_ACTIVE_ROOT);
				}else{
					parentExec.setState(ExecutionImpl.STATE_ACTIVE_CONCURRENT);
				}			
				// Only children at targetNode survive, which keeps the execution that just jumped
				// there.
				endForkExecutions(parentExec, targetNode);
				exec=parentExec;
				level--;
			}
			//删除临时创建的转向
			List<Transition> trans=sourceActivity.getOutgoingTransitions();
			for (Transition tran : trans) {
				// Since hasOutline was false, no existing transition led to targetNode, so the
				// first one found is the temporary transition. The break stops the for-each from
				// going on over the modified list.
				if(targetNode.equals(tran.getDestination().getName())){
					sourceActivity.removeOutgoingTransition((TransitionImpl)tran);
					break;
				}
			}
		}	
	}

	//完成当前任务，并切换至其他节点执行，通常用于驳回流程, target=跳转的目标节点
	public void task_complete(String piid, String taskid, String target) {
		// A missing task leaves nodename null, so transition_Signal falls back to the instance's
		// first active activity.
		Task task = taskService.getTask(taskid);
		String nodename =null;
		if(task!=null){
			nodename =task.getActivityName();
		}
		transition_Signal(piid, nodename, target);
	}
}
