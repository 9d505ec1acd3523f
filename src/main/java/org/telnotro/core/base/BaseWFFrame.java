/*
 * Declares the callbacks a workflow uses to write its records: adding a to-do for a node's actor,
 * logging a task record, and moving a finished flow to history.
 */
package org.telnotro.core.base;

import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.frame.core.bean.bean_taskrecord;

/**
 * 工作流WEB框架基类：工作流模块按 cfg.handler.wfframe 创建其实现（WFStart.handler_wfframe），
 * 流程处理器经它写待办、任务历程和流程历史
 */
public abstract class BaseWFFrame {

	public BaseWFFrame() {
	}

	/**
	 * 为环节参与者生成待办；subtaskid 为会签子任务ID，非会签时为空串
	 */
	public abstract boolean todoAdd(WFBean wb, String nodename, WFActorBean actor, String taskid, String subtaskid);

	/**
	 * 记录一条任务历程，失败时抛出异常
	 */
	public abstract void taskrecordAdd(bean_taskrecord tr) throws Exception;

	/**
	 * 流程结束：流程变量转入历史，关闭未办待办
	 */
	public abstract boolean moveToHistory(WFBean wb, String operdt);
}
