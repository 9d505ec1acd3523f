package org.telnotro.module.wf.source.engine.core.extend;

import java.io.Serializable;
import java.util.ArrayList;

import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.monitor.WFOverdueBean;
import org.telnotro.module.wf.source.frame.core.bean.bean_depute;
import org.telnotro.module.wf.source.frame.core.bean.bean_submit;
import org.telnotro.module.wf.source.frame.core.bean.bean_todo;

/**
 * 工作流扩展接口
 * 子类重写其中的扩展方法，用来实现业务或系统自动化功能<br>
 * 用于工作流实例根据流程环节扩展业务开发<br>
 * 缺省实现只输出提醒信息，before方法返回true表示继续执行
 */
public abstract class IHandler implements Serializable ,Cloneable {
	/**
	 * Handlers are Serializable, so any fields a subclass adds must be serializable too.
	 */
	private static final long serialVersionUID = 7585969630165927612L;

	/*环节中的人员扩展过程*/
	/**
	 * <pre>
	 * 取得下一个环节要处理的人员
	 * 例如：根据学生信息查询到班级的班主任
	 * 在子类中，可以统一拼装人员选择
	 * </pre>
	 * @param wb
	 * @param cands 候选人员
	 * @return ArrayList[WFActorBean] 下一环节的人员集合
	 */
	public ArrayList<WFActorBean> getActors(WFBean wb, ArrayList<WFActorBean> cands) {
		// Returns the candidate list itself, not a copy. An override may return a new list
		// instead.
		return cands;
	}
	
	/**
	 * <pre>
	 * 按流程环节取得要处理的人员
	 * 在子类中，可以根据流程环节名称改变人员选择
	 * </pre>
	 * @param wb
	 * @param nodename 环节名称
	 * @param cands 候选人员
	 * @return ArrayList[WFActorBean] 环节的人员集合
	 */
	public ArrayList<WFActorBean> getNodeActors(WFBean wb,String nodename, ArrayList<WFActorBean> cands) {
		return cands;
	}
	
	/*流程事件触发扩展*/
	/**
	 * beforeProcessStart 流程开始前扩展
	 * @param wb
	 */
	public boolean beforeProcessStart(WFBean wb){
		System.out.println("流程提醒：beforeProcessStart");
		// Per the class contract, returning true lets the operation go on. Every before-hook in
		// this class follows the same rule.
		return true;
	}
	/**
	 * afterProcessStart 流程开始后扩展
	 * @param wb
	 */
	public void afterProcessStart(WFBean wb){
		System.out.println("流程提醒：afterProcessStart");
	}
	/**
	 * beforeProcessEnd 流程结束前扩展
	 * @param wb
	 */
	public boolean beforeProcessEnd(WFBean wb){
		System.out.println("流程提醒：beforeProcessEnd");
		return true;
	}
	/**
	 * afterProcessEnd 流程结束后扩展
	 * 这里不要做阻塞型操作，例如：发送邮件等
	 * @param wb
	 */
	public void afterProcessEnd(WFBean wb){
		System.out.println("流程提醒：afterProcessEnd");
	}
	/**
	 * beforeProcessSuspend 流程挂起前扩展
	 * @param wb
	 */
	public boolean beforeProcessSuspend(WFBean wb){
		System.out.println("流程提醒：beforeProcessSuspend");
		return true;
	}
	/**
	 * afterProcessSuspend 流程挂起后扩展
	 * @param wb
	 */
	public void afterProcessSuspend(WFBean wb){
		System.out.println("流程提醒：afterProcessSuspend");
	}
	/**
	 * beforeProcessResume 流程恢复前扩展
	 * @param wb
	 */
	public boolean beforeProcessResume(WFBean wb){
		System.out.println("流程提醒：beforeProcessResume");
		return true;
	}
	/**
	 * afterProcessResume 流程恢复后扩展
	 * @param wb
	 */
	public void afterProcessResume(WFBean wb){
		System.out.println("流程提醒：afterProcessResume");
	}
	/**
	 * beforeProcessRemove 流程删除前扩展
	 * 可以根据流程业务需要回收业务表的数据字段，例如：采购订单审批，订单取消流程，可以将订单表的流程办理状态重新设置0
	 * @param wb
	 */
	public boolean beforeProcessRemove(WFBean wb){
		System.out.println("流程提醒：beforeProcessRemove");
		return true;
	}
	/**
	 * afterProcessRemove 流程删除后扩展
	 * @param wb
	 */
	public void afterProcessRemove(WFBean wb){
		System.out.println("流程提醒：afterProcessRemove");
	}
	
	
	/**
	 * beforeProcessMove 流程跳转前扩展
	 * 可以根据流程环节需要对送去环节进行人员权限判断
	 * @param wb
	 */
	public boolean beforeProcessMove(WFBean wb){
		System.out.println("流程提醒：beforeProcessMove");
		return true;
	}
	/**
	 * afterProcessMove 流程跳转后扩展
	 * @param wb
	 */
	public String afterProcessMove(WFBean wb){
		System.out.println("流程提醒：afterProcessMove");
		// Returns an empty string rather than null by default.
		return "";
	}
	
	

	/**
	 * beforeCustom 自定义环节处理前扩展
	 * @param wb
	 * @param nodename
	 */
	public boolean beforeCustom(WFBean wb,String nodename){
		System.out.println("流程提醒：beforeCustom");
		return true;
	}
	/**
	 * afterCustom 自定义环节处理后扩展
	 * @param wb
	 * @param nodename
	 */
	public void afterCustom(WFBean wb,String nodename){
		System.out.println("流程提醒：afterCustom");
	}
	
	
	/**
	 * 决策任务调用过程中，过滤路由方向扩展方法
	 * beforeDecision 决策前扩展
	 * <pre>
	 * 例如：流程中有多个决策节点，可以在这根据决策名称进行判断
	 * </pre>
	 * @param wb
	 * @param nodename
	 */
	public boolean beforeDecision(WFBean wb,String nodename){
		System.out.println("流程提醒：beforeDecision");
		return true;
	}
	/**
	 * 决策任务调用过程中，过滤路由方向扩展方法
	 * afterDecision 决策后扩展
	 * @param wb
	 * @param nodename
	 * @param targetnode 决策选中的目标环节
	 */
	public void afterDecision(WFBean wb,String nodename,String targetnode){
		System.out.println("流程提醒：afterDecision");
	}
	
	
	
	/**
	 * 流程分支扩展方法
	 * beforeFork 分支开始
	 * @param wb
	 * @param nodename
	 */
	public boolean beforeFork(WFBean wb,String nodename){
		System.out.println("流程提醒：beforeFrok");
		return true;
	}
	/**
	 * 流程分支扩展方法
	 * afterFork 分支结束
	 * @param wb
	 * @param nodename
	 */
	public void afterFork(WFBean wb,String nodename){
		System.out.println("流程提醒：afterFrok");
	}
	
	

	/**
	 * 流程汇聚扩展方法
	 * beforeJoin 汇聚开始
	 * @param wb
	 * @param nodename
	 */
	public boolean beforeJoin(WFBean wb,String nodename){
		System.out.println("流程提醒：beforeJoin");
		return true;
	}
	/**
	 * 流程汇聚扩展方法
	 * 取得汇聚环节的多重性
	 * @param wb
	 * @param nodename
	 */
	public String getJoinMultiplicity(WFBean wb,String nodename){
		System.out.println("流程提醒：afterJoin");
		// Returns null, so by default the handler supplies no multiplicity value.
		return null;
	}
	/**
	 * 流程汇聚扩展方法
	 * afterJoin 汇聚结束
	 * @param wb
	 * @param nodename
	 */
	public void afterJoin(WFBean wb,String nodename){
		System.out.println("流程提醒：afterJoin");
	}
	
	
	
	
	/*任务分配扩展*/
	/**
	 * 任务分配扩展
	 * .beforeTaskAssign 任务初始化开始前
	 * 可以根据流程环节要求特殊化某环节的人员实例对象
	 * @param wb
	 */
	public boolean beforeTaskAssign(WFBean wb,String nodename,ArrayList<WFActorBean> actorls){
		System.out.println("流程提醒：beforeTaskAssign");
		// For task, subprocess and parallel-sign nodes, actorls is the same list handlerAssignment
		// then iterates. Adding or removing actors here therefore changes who is assigned. For
		// serial-sign nodes it holds only the first enabled actor, and changes do not reach the
		// assignment. Returning false skips assignment, and WFError.beforeTaskAssign is called.
		return true;
	}
	/**
	 * 任务分配扩展
	 * .afterTaskAssign 任务初始化结束后
	 * @param wb
	 */
	public void afterTaskAssign(WFBean wb,String nodename,ArrayList<WFActorBean> actorls){
		// Called only after the instance bean has been saved. For serial-sign nodes, actorls holds
		// just the one actor who got the subtask.
		System.out.println("流程提醒：afterTaskAssign");
	}
	
	
	
	/*待办扩展方法*/
	
	/**
	 * 待办获取扩展
	 * .beforeTaskGet 待办获取开始前
	 * @param wb
	 */
	public boolean beforeTaskGet(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：beforeTaskGet");
		return true;
	}
	/**
	 * 待办获取扩展
	 * .afterTaskGet 待办获取结束后
	 * @param wb
	 */
	public void afterTaskGet(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：afterTaskGet");
	}
	
	
	
	
	/**
	 * 待办退回操作扩展
	 * .beforeTaskReturn 待办退回操作开始前
	 * @param wb
	 */
	public boolean beforeTaskReturn(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：beforeTaskReturn");
		return true;
	}
	/**
	 * 待办退回操作扩展
	 * .afterTaskReturn 待办退回操作结束后
	 * @param wb
	 */
	public void afterTaskReturn(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：afterTaskReturn");
	}
	
	
	
	/**
	 * 待办递交操作扩展
	 * .beforeTaskNext 待办递交操作开始前
	 * @param wb
	 */
	public boolean beforeTaskNext(WFBean wb,bean_submit submit){
		System.out.println("流程提醒：beforeTaskNext");
		return true;
	}
	/**
	 * 待办递交操作扩展
	 * .afterTaskNext 待办递交操作结束后
	 * @param wb
	 */
	public void afterTaskNext(WFBean wb,bean_submit submit){
		System.out.println("流程提醒：afterTaskNext");
	}
	
	
	
	
	/**
	 * 待办撤回操作扩展
	 * .beforeTaskPre 待办撤回操作开始前
	 * @param wb
	 */
	public boolean beforeTaskPre(WFBean wb,bean_submit submit){
		System.out.println("流程提醒：beforeTaskPre");
		return true;
	}
	/**
	 * 待办撤回操作扩展
	 * .afterTaskPre 待办撤回操作结束后
	 * @param wb
	 */
	public void afterTaskPre(WFBean wb,bean_submit submit){
		System.out.println("流程提醒：afterTaskPre");
	}
	
	
	
	
	
	/**
	 * 待办恢复操作扩展
	 * .beforeTaskRecover 待办恢复操作开始前
	 * @param wb
	 */
	public boolean beforeTaskRecover(WFBean wb,bean_submit submit){
		System.out.println("流程提醒：beforeTaskRecover");
		return true;
	}
	/**
	 * 待办恢复操作扩展
	 * .afterTaskRecover 待办恢复操作结束后
	 * @param wb
	 */
	public void afterTaskRecover(WFBean wb,bean_submit submit){
		System.out.println("流程提醒：afterTaskRecover");
	}
	
	
	/**
	 * 待办任务终止
	 * .beforeTaskFree 待办终止操作开始前
	 * @param wb
	 */
	public boolean beforeTaskFree(WFBean wb,bean_submit submit){
		System.out.println("流程提醒：afterTaskRecover");
		return true;
	}
	/**
	 * 待办任务终止
	 * .afterTaskFree 待办终止操作结束后
	 * @param wb
	 */
	public void afterTaskFree(WFBean wb,bean_submit submit){
		System.out.println("流程提醒：afterTaskFree");
	}
	
	/*流程监控扩展方法*/
	
	
	/**
	 * 流程监控扩展方法
	 * onWarnYellow
	 */
	public void onWarnYellow(WFOverdueBean wfob){
		// Receives the overdue record that handlerAssignment creates for each task.
		System.out.println("流程提醒：onWarnYellow");
	}
	/**
	 * 流程监控扩展方法
	 * onWarnRed
	 */
	public void onWarnRed(WFOverdueBean wfob){
		System.out.println("流程提醒：onWarnRed");
	}
	/**
	 * 流程监控扩展方法
	 * onOverdue
	 */
	public void onOverdue(WFOverdueBean wfob){
		System.out.println("流程提醒：onOverdue");
	}
	/**
	 * 流程监控扩展方法
	 * onOverdueClose
	 */
	public void onOverdueClose(WFOverdueBean wfob){
		System.out.println("流程提醒：onOverdueClose");
	}
	
	
	/**
	 * 流程委托扩展方法
	 * beforeDepute
	 */
	public boolean beforeDepute(bean_depute depute){
		// Unlike the other hooks, the delegation hooks receive only the delegation bean and no
		// WFBean.
		System.out.println("流程提醒：beforeDepute");
		return true;
	}
	/**
	 * 流程委托扩展方法
	 * afterDepute
	 */
	public void afterDepute(bean_depute depute){
		System.out.println("流程提醒：afterDepute");
	}
	

	
	/**
	 * 流程抄送扩展方法
	 * beforeCC
	 */
	public boolean beforeCC(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：beforeCC");
		return true;
	}
	/**
	 * afterCC
	 */
	public void afterCC(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：afterCC");
	}
	
	
	/**
	 * 流程阅读扩展方法
	 * beforeRead
	 */
	public boolean beforeRead(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：beforeRead");
		return true;
	}
	/**
	 * afterRead
	 */
	public void afterRead(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：afterRead");
	}
	
	
	/**
	 * 流程指派扩展方法
	 * beforeAssign
	 */
	public boolean beforeAssign(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：beforeAssign");
		return true;
	}
	/**
	 * afterAssign
	 */
	public void afterAssign(WFBean wb,bean_todo todo){
		System.out.println("流程提醒：afterAssign");
	}
	
}
