/*
 * Shared string constants for the server: session attribute and cookie names, configuration
 * property keys, error codes paired with display text, log-level codes and the status and type
 * codes used for compiling, archiving, exporting and data dictionaries. WDKCore uses the cfg, log
 * and sp.provider keys to look up entries in the map it loads from the wdk properties file. Only
 * the fields marked final are compile-time constants. Java copies those into each class that uses
 * them, so changing one means recompiling its callers. The others are read when the code runs.
 */
package org.telnotro;

public class WDKConstant {
	
	public static String SESSION_USER = "WDK_SESSION_USER";
	public static String SESSION_LoginType = "session_logintype";
	public static String SESSION_LoginType_Emergency = "SESSION_LoginType_Emergency";
	public static String SESSION_LoginType_SSOLogin= "SESSION_LoginType_SSOLogin";

	/**
	 * The final fields from here to COOKIE_Token are compile-time constants, so every class that
	 * references them holds its own copy of the literal.
	 */
	public static final String WQL_RELEASE_Table = "xls.x";
	public static final String CATALOG_DEFAULT = "default";
	public static final String CATALOG_Template = "template";
	
	/**
	 * Date-time pattern with a 24-hour clock (HH), where MM is the month and mm is minutes.
	 */
	public static final String FORMAT_date = "yyyy-MM-dd HH:mm:ss";
	public static final String Param_Session_Timeout = "session_timeout";
	public static final String Theme = "theme";
	
	public static final String COOKIE_Sid ="wdk_sid";
	public static final String COOKIE_Csid ="wdk_csid";
	public static final String COOKIE_Session ="wdk_session";
	public static final String COOKIE_Token = "wdk_token";
	
	
	/**wdkroot配置路径*/
	public static String PROP_cfg_path = "cfg.path";
	/**
	 * WDKCore.initProperties copies the values of cfg.path, cfg.wdk and cfg.theme into CFG_ROOT,
	 * WDK_ROOT and THEME. A key missing from the file yields null there.
	 */
	public static String PROP_cfg_wdk = "cfg.wdk";
	public static String PROP_cfg_appuuid = "cfg.appuuid";
	public static String PROP_cfg_nodeid = "cfg.nodeid";
	public static String PROP_cfg_nodename = "cfg.nodename";
	public static String PROP_cfg_nodetype = "cfg.nodetype";
	public static String PROP_cfg_theme = "cfg.theme";
	public static String PROP_cfg_runtype = "cfg.runtype";
	public static String PROP_cfg_wdk_root = "cfg.wdk.root";
	public static String PROP_cfg_busi_base = "cfg.busi.base"; 
	public static String PROP_cfg_busi_route = "cfg.busi.route"; 
	public static String PROP_cfg_busi_route_method = "cfg.busi.route.method"; 
	public static String PROP_cfg_wql_enable = "cfg.wql.enable";
	public static String PROP_cfg_wf_enable = "cfg.wf.enable";
	public static String PROP_cfg_todo_enable = "cfg.todo.enable";
	public static String PROP_cfg_mq_enable = "cfg.mq.enable";
	public static String PROP_cfg_mq_debug = "cfg.mq.debug";
	public static String PROP_cfg_handler_enable = "cfg.handler.enable";
	public static String PROP_cfg_sys_appuuid = "cfg.sys.appuuid";
	
	public static String PROP_cfg_handler_session = "cfg.handler.session";
	public static String PROP_cfg_handler_menu = "cfg.handler.menu";
	public static String PROP_cfg_handler_button = "cfg.handler.button";
	public static String PROP_cfg_handler_login = "cfg.handler.login";
	public static String PROP_cfg_handler_sessionuser = "cfg.handler.sessionuser";
	public static String PROP_cfg_handler_start = "cfg.handler.start";
	public static String PROP_cfg_handler_wfdesigner = "cfg.handler.wfdesigner";
	public static String PROP_cfg_handler_wfframe = "cfg.handler.wfframe";
	public static String PROP_cfg_handler_unittodo= "cfg.handler.wfunittodo";
	public static String PROP_cfg_handler_aduitoper= "cfg.handler.aduitoper";

	/**是否启动wql模块*/
	public static String PROP_enable_wql = "enable.wql";
	/**是否启动工作流模块*/
	public static String PROP_enable_wf = "enable.wf";
	/**是否启动待办模块*/
	public static String PROP_enable_todo = "enable.todo";
	
	/**是否启动mq消息模块*/
	public static String PROP_enable_mq = "enable.mq";
	public static String PROP_enable_mq_debug = "enable.mq.debug";
	
	/**是否启动自定义启动函数执行器*/
	public static String PROP_enable_handler = "enable.handler";
	
	
	/**日志配置参数*/
	public static String PROP_log_level = "log.level";
	/**
	 * WDKCore.initLogger reads log.type, log.level, log.days, log.maxsize, log.maxindex and
	 * log.out.console as raw strings and passes them unparsed to uLogger.initLogger.
	 */
	public static String PROP_log_days = "log.days";
	public static String PROP_log_type = "log.type";
	public static String PROP_log_maxsize = "log.maxsize";
	public static String PROP_log_maxindex = "log.maxindex";
	public static String PROP_log_out_console = "log.out.console";
	public static String PROP_log_cleartime = "log.cleartime";
	
	public static String PROP_log_flume = "log.flume";
	public static String PROP_log_flume_host = "log.flume.host";
	
	
	
	/**handler配置参数*/
	public static String PROP_handler_session = "handler.session";
	public static String PROP_handler_menu = "handler.menu";
	public static String PROP_handler_button = "handler.button";
	public static String PROP_handler_login = "handler.login";
	public static String PROP_handler_sessionuser = "handler.sessionuser";
	public static String PROP_handler_start = "handler.start";
	public static String PROP_handler_wfdesigner = "handler.wfdesigner";
	public static String PROP_handler_wfframe = "handler.wfframe";

	
	public static String PROP_redis_host = "redis.host";
	public static String PROP_redis_port = "redis.port";
	public static String PROP_redis_password = "redis.password";
	public static String PROP_redis_poolsize = "redis.poolsize";
	
	public static String PROP_cache_provider = "cache.provider";
	
	public static String PROP_sys_busi_base = "sys.busi.base";
	public static String PROP_sys_busi_route = "sys.busi.route";
	public static String PROP_sys_busi_route_method = "sys.busi.route.method";
	
	public static String PROP_hotcode_defaultapp_apppath = "hotcode.defaultapp.apppath";
	public static String PROP_hotcode_defaultapp_srcpath = "hotcode.defaultapp.srcpath";
	
	/**
	 * WDKCore sets isCloud when this property's value contains "HSFProvider". The key must be
	 * present, because the looked-up value is used without a null check.
	 */
	public static String PROP_sp_provider = "sp.provider";
	
	
	
	
	/**********************************************************************************************/
	/**系统异常编码-----回滤事务、日志记录、信息输出*/
	/**系统异常*/
	public static String ERR_100 = "100";
	/**
	 * Each code is a numeric string paired with a _NAME message. The hundreds digit places it in
	 * one of the groups described by the surrounding comments.
	 */
	public static  String ERR_100_NAME = "系统运行异常";
	/**数据库操作异常*/
	public static String ERR_101 = "101";
	public static String ERR_101_NAME = "数据操作异常";
	/**系统异常编码-----回滤事务、日志记录、信息输出*/
	
	/**系统异常编码-----不回滤事务、日志记录、信息输出*/
	/**主题异常*/
	public static String ERR_200 = "200";
	public static String ERR_200_NAME = "主题运行异常";
	/**系统异常编码-----不回滤事务、日志记录、信息输出*/

	/**系统异常编码-----不回滤事务、不日志记录、信息输出*/
	/**页面跳转异常*/
	public static String ERR_300 = "300";
	public static String ERR_300_NAME = "页面跳转异常";
	/**系统异常编码-----不回滤事务、不日志记录、信息输出*/

	
	/**********************************************************************************************/
	
	/**应用系统异常编码*/
	/**未分类异常*/
	public static String ERR_800 = "800";
	public static String ERR_800_NAME = "应用接入数据处理异常";
	/**应用系统异常编码*/
	
	
	
	/***********************************************************************************************/
	/**异常日志级别*/
	public static String ERR_LEVEL_INFO = "1";
	/**
	 * The levels are single-digit strings that rise with severity. Because each has one digit,
	 * comparing them as strings gives the same order as comparing numbers: "1" sorts before "4".
	 */
	public static String ERR_LEVEL_WARN = "2";
	public static String ERR_LEVEL_EXCEPTION = "3";
	public static String ERR_LEVEL_ERROR = "4";
	
	/***********************************************************************************************/
	/**是否归档*/
	public static String COMPILE_Archive_wait = "0";
	/**
	 * Several groups in this file reuse the same digits: "0" is an archive state, a compile state,
	 * an export type and a dictionary type. A value only makes sense together with the field it is
	 * stored in.
	 */
	public static String COMPILE_Archive_done = "1";
	public static String COMPILE_Archive_no = "2";
	public static String COMPILE_DefaultVersion = "0";
	/**编译状态*/
	public static String COMPILE_Status_wait = "0";
	public static String COMPILE_Status_compiling = "1";
	public static String COMPILE_Status_success = "2";
	public static String COMPILE_Status_failure = "3";
	/**编译类型*/
	public static String  COMPILE_type_war = "1";
	public static String  COMPILE_type_jar = "2";
	public static String  COMPILE_type_ear = "3";
	
	/**代码导出类型*/
	public static String EXPORT_TPYE_page = "0";
	public static String EXPORT_TPYE_total = "1";
	public static String EXPORT_TPYE_template = "2";
	
	/**数据字典类型*/
	public static String DATATYPE_Static = "0";
	public static String DATATYPE_Dynamic = "1";
	
	
}
