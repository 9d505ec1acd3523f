package org.telnotro.module.wf.source.frame;

import org.telnotro.core.base.BaseWFDesigner;

/**
 * 工作流模块的流程设计器（cfg.handler.wfdesigner）：模块内没有对它的调用
 */
public class WFDesigner extends BaseWFDesigner {

}
