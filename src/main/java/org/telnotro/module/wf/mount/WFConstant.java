/*
 * Holds the workflow module's fixed values as String constants. They cover the classpath locations
 * of the jBPM Spring file and mapping properties that WFStart loads, and the default handler class
 * name and calendar. They also hold default deadline and warning settings, and code strings for
 * agent types, operation types, to-do, copy and process states. Node types, actor types, overdue
 * flags, process variable names and monitor types are kept here as well.
 */
package org.telnotro.module.wf.mount;

/**
 * Many codes repeat one string across groups, so a stored value alone does not show its group:
 * turn is used by Agenttype_Turn, Opertype_Turn and TURN_Type_Turn; hand by the three hand
 * constants; start, end, decision, custom, join and frok by both an operation and a node constant.
 * 0 and 1 appear in several status and type sets. Compare against the constant of the field's own
 * group. Defaults such as DEFAULT_WF_Deadline are strings like "30" and need parsing before
 * arithmetic. As compile-time constants they are inlined into callers, so changing one means
 * recompiling them.
 */
public class WFConstant {

	/** JBPM配置文件 */
	public static final String PATH_JPBM = "org/telnotro/module/wf/mount/conf/jbpm.spring.xml";

	/** JBPM HBM配置文件 */
	public static final String PATH_JPBM_HBM = "org/telnotro/module/wf/mount/conf/hbm.properties";

	/** WF引擎默认处理类 */
	public final static String DEFAULT_WF_Handler = "org.telnotro.module.wf.source.engine.core.extend.DefaultHandler";

	/** 流程全局的默认工作日历 */
	public final static String DEFAULT_WF_Calendar = "default";

	/** 流程处理的默认超期处理规则 */
	public final static String DEFAULT_WF_Deadprocess = "0";

	/** 流程处理的默认流程处置期限 */
	public final static String DEFAULT_WF_Deadline = "30";

	/** 流程处理的默认预警提前预警期限 */
	public final static String DEFAULT_WF_Warnyellow = "3";

	/** 流程处理的默认预警紧急预警期限 */
	public final static String DEFAULT_WF_Warnred = "1";

	/** 流程处理的默认预警办件超期提醒数 */
	public final static String DEFAULT_WF_Warnamount = "1";

	/** 流程处理的默认预警升级提醒周期 */
	public final static String DEFAULT_WF_Warnperiod = "1";

	/** 代理类型：系统默认 */
	public static final String Agenttype_Self = "";

	/** 代理类型：委托 */
	public static final String Agenttype_Depute = "depute";

	/** 代理类型：转办 */
	public static final String Agenttype_Turn = "turn";

	/** 代理类型：移交 */
	public static final String Agenttype_Hand = "hand";

	/** 操作类型：开始*/
	public static final String Opertype_Start = "start";

	/** 操作类型：结束*/
	public static final String Opertype_End = "end";

	/** 操作类型：领取*/
	public static final String Opertype_Get = "get";

	/** 操作类型：退回*/
	public static final String Opertype_Return = "return";

	/** 操作类型：提交*/
	public static final String Opertype_Submit = "submit";

	/** 操作类型：释放*/
	public static final String Opertype_Free = "free";

	/** 操作类型：撤回*/
	public static final String Opertype_Back = "back";

	/** 操作类型：追回*/
	public static final String Opertype_Recover = "recover";

	/** 操作类型：转办*/
	public static final String Opertype_Turn = "turn";

	/** 操作类型：移交*/
	public static final String Opertype_Hand = "hand";

	/** 操作类型：已读*/
	public static final String Opertype_Read = "read";

	/** 操作类型：分支*/
	public static final String Opertype_Frok = "frok";

	/** 操作类型：聚合*/
	public static final String Opertype_Join = "join";

	/** 操作类型：规则*/
	public static final String Opertype_Decision = "decision";

	/** 操作类型：自定义*/
	public static final String Opertype_Custom = "custom";

	/** 数据状态：正常*/
	public static final String Record_Status_Normal = "1";

	/** 待办状态：待处理*/
	public static final String TODO_Status_wait = "0";

	/** 待办状态：已完毕*/
	public static final String TODO_Status_done = "1";

	/** 待办状态：已关闭*/
	public static final String TODO_Status_close = "2";

	/** 待办状态：已回退*/
	public static final String TODO_Status_recover = "3";

	/** 待办状态：被回退*/
	public static final String TODO_Status_berecover = "4";

	/** 待办类型：常规*/
	public static final String TODO_Type_Normal = "0";

	/** 待办类型：转办*/
	public static final String TODO_Type_Turn = "1";

	/** 待办类型：移交*/
	public static final String TODO_Type_Hand = "2";

	/** 待办类型：抄送*/
	public static final String TODO_Type_CC = "3";

	/** 待办转办移交类型：转办*/
	public static final String TURN_Type_Turn = "turn";

	/** 待办转办移交类型：移交*/
	public static final String TURN_Type_Hand = "hand";

	/** 抄送状态：待阅*/
	public static final String CC_STATUS_ToRead = "0";

	/** 抄送状态：已读*/
	public static final String CC_STATUS_HaveRead = "1";

	/** 委托运行范围：人员*/
	public static final String DEPUTETYPE_PERSON = "2";

	/** 委托运行范围：流程*/
	public static final String DEPUTETYPE_WORWFLOW = "1";

	/** 委托运行范围：当前环节*/
	public static final String DEPUTETYPE_NODE = "0";

	/** 流程状态：启用*/
	public static final String PD_STATUS_Enable = "1";

	/** 流程状态：启用描述*/
	public static final String PD_STATUS_Enable_Desc = "启用";

	/** 流程状态：禁用*/
	public static final String PD_STATUS_Disable = "0";

	/** 流程状态：禁用描述*/
	public static final String PD_STATUS_Disable_Desc = "停用";

	/** 流程状态：删除*/
	public static final String PD_STATUS_Remove = "-1";

	/** 流程状态：删除描述*/
	public static final String PD_STATUS_Remove_Desc = "删除";

	/** 环节处理人类型：人*/
	public static final String ACTORTYPE_Normal = "0";

	/** 环节处理人类型：角色*/
	public static final String ACTORTYPE_Role = "1";

	/** 环节类型：开始*/
	public static final String NODE_START = "start";

	/** 环节类型：结束*/
	public static final String NODE_END = "end";

	/** 环节类型：任务*/
	public static final String NODE_TASK = "task";

	/** 环节类型：签署*/
	public static final String NODE_SIGN = "sign";

	/** 环节类型：子流程*/
	public static final String NODE_SUBPROCESS = "subprocess";

	/** 环节类型：扩展*/
	public static final String NODE_CUSTOM = "custom";

	/** 环节类型：决策*/
	public static final String NODE_DECISION = "decision";

	/** 环节类型：分支*/
	public static final String NODE_FROK = "frok";

	/** 环节类型：合并*/
	public static final String NODE_JOIN = "join";

	/** 默认人员：系统*/
	public static final String SYSTEM_Actorid = "system";

	/** 默认人员类型：系统*/
	public static final String SYSTEM_Actortype = "9";

	/** 默认环节名称：开始*/
	public static final String NODENAME_Start = "start";

	/** 默认环节名称：结束*/
	public static final String NODENAME_End = "end";

	/**冗余字段：超期标志：绿色(正常)*/
	public static final String OVERDUE_FLAG_Green = "g";

	/**冗余字段：超期标志：黄色(紧急预警)*/
	public static final String OVERDUE_FLAG_Yellow = "y";

	/**冗余字段：超期标志：红色(待处置预警)*/
	public static final String OVERDUE_FLAG_Red = "r";

	/**冗余字段：超期标志：死亡(死亡处理标志)*/
	public static final String OVERDUE_FLAG_Dead = "d";

	/** 变量：环节跟踪*/
	public static final String VARIABLE_NodeTrace = "VARIABLE_NodeTrace";

	/** 变量：待办排序*/
	public static final String VARIABLE_TodoSort = "VARIABLE_TodoSort";

	/** 变量：环节待办是否为独占待办*/
	public static final String VARIABLE_IsUnitTodo = "VARIABLE_IsUnitTodo";

	/** 变量：环节待办列表*/
	public static final String VARIABLE_TodoBeanList = "VARIABLE_TodoBeanList";
	
	/** 变量：流程实例is回收*/
	public static final String VARIABLE_PI_RECOVER = "VARIABLE_PI_RECOVER";

	/** 监控类型：流程*/
	public static final String MONITOR_TYPE_PROCESS = "0";
	
	/** 监控类型：待办*/
	public static final String MONITOR_TYPE_TASK = "1";

}
