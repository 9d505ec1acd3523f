/*
 * Empty base type for the workflow designer, with only a no-argument constructor.
 */
package org.telnotro.core.base;

/**
 * 流程设计器基类：工作流模块按 cfg.handler.wfdesigner 创建其实现（WFStart.handler_designer）
 */
public abstract class BaseWFDesigner {

	public BaseWFDesigner() {
	}
}
