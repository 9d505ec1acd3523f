/*
 * Bootstraps the server as a Spring bean. Spring first hands over the application context and then
 * calls afterPropertiesSet, which runs init. init fills static property maps from the wdk and
 * conf/wdk_extend files, derives the configuration directory paths, creates those directories and
 * configures logging. It then scans, initialises the cache and WQL, registers the WQL configs,
 * loads system parameters from the wdk_sysparam table, starts the environment pattern and finally
 * starts each class listed under a module.* key. All results live in public static fields, so the
 * rest of the program reads them directly or through getSpringContext and getSysParam.
 */
package org.telnotro;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.telnotro.core.base.BaseMount;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.bean.po.po_sysparam;
import org.telnotro.core.cache.WDKCache;
import org.telnotro.core.pattern.mount.PatternStart;
import org.telnotro.core.spring.annotation.scan.WDKScan;
import org.telnotro.core.spring.dynamic.SpringDynaRegister;
import org.telnotro.core.util.uLogger;
import org.telnotro.core.util.uPropeReader;
import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.bean.WQLObject;

/**
 * wdk sever 核心
 */
public class WDKCore implements InitializingBean, ApplicationContextAware,
ApplicationListener {
	
	/**
	 * Created at class load, before initLogger has configured the log output.
	 */
	public static WDKLogger logger = new WDKLogger(WDKCore.class.getName());
	
	
	/**
	 * Replaced with a fresh value from WDK.getUUID() on every init.
	 */
	public static String APP_ID;
	

	/**
	 * Null until Spring calls setApplicationContext.
	 */
	private static ApplicationContext ctx;
	
	/**wdk 配置文件名*/
	public static String WDK_TYPE = "wdk";
	
	public final static String Cache_SysParamMap = "WDKCore.SysParamMap";
	
	/**
	 * These defaults hold only until initProperties overwrites them with property values, which
	 * are null if the key is absent.
	 */
	public static String WDK_ROOT = "wdk";
	public static String RUNTYPE = "0";
	public static String THEME = "je";
	public static String WEB_PATH = "";
	public static String WQL_DEBUG_CLASSROOT = "";
	
	/**
	 * The derived paths below are first built from this default with "/". initProperties rebuilds
	 * them from cfg.path using File.separator: with cfg.path set to X, CFG_RESOURCE_PRINT becomes
	 * X/resource/print.
	 */
	public static String CFG_ROOT = "d:/eapcfg";
	
	public static String CFG_LOG = CFG_ROOT + "/log";
	public static String CFG_DEBUG = CFG_ROOT + "/debug";
	public static String CFG_RESOURCE = CFG_ROOT + "/resource";
	
	public static String CFG_RESOURCE_PRINT = CFG_RESOURCE + "/print";
	public static String CFG_RESOURCE_EXCEL = CFG_RESOURCE + "/excel";
	public static String CFG_RESOURCE_LICENSE = CFG_RESOURCE + "/license";
	public static String CFG_RESOURCE_ATTACHMENT = CFG_RESOURCE + "/attachment";
	public static String CFG_RESOURCE_WORKFLOW = CFG_RESOURCE + "/wf";
	
	/**
	 * init replaces these maps before loading. Prop_Modules receives the module.* entries,
	 * Prop_Groups the srv.group entries keyed by their suffix, and Map_Sysparam the rows loaded by
	 * initLoadDB.
	 */
	public static HashMap<String, String> Prop_WDK = new HashMap<String, String>();
	public static HashMap<String, String> Prop_Extend = new HashMap<String, String>();
	public static HashMap<String, String> Prop_Modules = new HashMap<String, String>();
	public static HashMap<String, String> Prop_Groups = new HashMap<String, String>();
	public static HashMap<String, String> Map_Sysparam = new HashMap<String,String>();  
	
	public static boolean isCloud = false;
	public static String ACCESS_APP_KEY = "";
	public static String ACCESS_APP_SECRET = "";

	/**
	 * 8*60*60 = 28,800 seconds, which is eight hours. TOKEN_EFFECTIVE_DURATION is computed once at
	 * class load as 28,800,000 ms and does not follow later changes to SESSION_EXPIRE_SECONDS.
	 * TOKEN_MILLIS_REFRESH is 1,800,000 ms, which is thirty minutes. All of these fit in an int.
	 */
	public static int SESSION_EXPIRE_SECONDS = 8*60*60;
	public static int TOKEN_EFFECTIVE_DURATION = 1000 * SESSION_EXPIRE_SECONDS;
	public static int TOKEN_EXPIRE_SECONDS = 300;
	public static int TOKEN_MILLIS_REFRESH = 1000 * 60 * 30;

	/**
	 * Returns null if called before Spring has injected the context.
	 */
	public static ApplicationContext getSpringContext() {
		return ctx;
	}

	/**
	 * Registered as a raw listener, so it receives every application event, and it ignores them
	 * all.
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent pEvent) {
	}

	@Override
	public void setApplicationContext(ApplicationContext pApplicationContext)
			throws BeansException {
		WDKCore.ctx = pApplicationContext;
	}

	/**
	 * Spring calls this after setApplicationContext. Any exception from init propagates and makes
	 * the bean's creation fail.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		init();
	}
	
	public static void main(String[] args) {
		WDK.startup();
	}
	
	/**
	 * 初始化启动
	 */
	private void init() throws Exception {
		printLogo();
		
		System.out.println("+++++++++++++++++++++++++++++++++++++++++");
		System.out.println("EAPServer Begin Starting,Please Wait.....");
		System.out.println("+++++++++++++++++++++++++++++++++++++++++");

		APP_ID = WDK.getUUID();
		
		// The maps are reset so that a repeated init does not keep old entries. The steps below
		// depend on their order: initProperties must come first because every CFG_* path is
		// derived there, and initResourceDir must precede initLogger because the logger writes to
		// CFG_LOG.
		Prop_WDK = new HashMap<String, String>();
		Prop_Extend = new HashMap<String, String>();
		Prop_Modules = new HashMap<String, String>();
		Prop_Groups = new HashMap<String, String>();
		
		/**加载系统参数*/
		initProperties();
		/**初始相应系统路径、文件夹目录*/
		initResourceDir();
		/**加载日志参数*/
		initLogger();
		/**自动扫描*/
		initScan();
		/**加载缓存*/
		initCache();
		/**初始化数据库连接*/
		initWQL();
		
		//注册/conf/wql/ 配置文件下所有路径，加入到ioc容器
		SpringDynaRegister.registerWQL("/conf/wql");
		/**加载系统级配置参数*/
		initLoadDB();
		/**加载环境适配参数*/
		initPattern();
		/**加载默认模块入口*/
		initLoadModule();
		
		
		System.out.println("++++++++++++++++++++++++++++++++++++++");
		System.out.println("Server Startup Success !!  ");
		System.out.println("++++++++++++++++++++++++++++++++++++++");
		
	}
	
	/**
	 * Sends the same banner both to standard output and through logger.
	 */
	public void printLogo() {
		StringBuffer sb = new StringBuffer();
		sb.append("===========================================\n");
		sb.append("‖    ########         ###          ########   ‖\n");
		sb.append("‖    ##              ## ##         ##     ##  ‖\n");
		sb.append("‖    ##             ##   ##        ##     ##  ‖\n");
		sb.append("‖    ########      #########       ##     ##  ‖\n");
		sb.append("‖    ##           ##       ##      ########   ‖\n");
		sb.append("‖    ##          ##         ##     ##         ‖\n");
		sb.append("‖    ########   ##           ##    ##         ‖\n");
		sb.append("===========================================\n");
		sb.append("Copyright ©2017 [ExampleCorp] Powered By [examplecorp] Version 1.0.0\n");
		
		System.out.println(sb.toString());
		logger.info(sb.toString());
		
		

	}

	
	/**
	 * Splits the wdk properties in one pass. Keys starting with "module." (in any case) go to
	 * Prop_Modules unchanged. Keys starting with "srv.group" lose their first 10 characters, so
	 * "srv.group.main" is stored as "main". Any exception, including a missing sp.provider key, is
	 * logged and rethrown, which aborts startup.
	 */
	public void initProperties() throws Exception {
		try {
			Prop_WDK = uPropeReader.readAll(WDK_TYPE);
			Prop_Extend = uPropeReader.readAll("conf/wdk_extend");
			
			// If cfg.path is absent, CFG_ROOT is null and Java string concatenation turns the
			// derived paths into ones that begin with "null".
			CFG_ROOT = Prop_WDK.get(WDKConstant.PROP_cfg_path);
			WDK_ROOT = Prop_WDK.get(WDKConstant.PROP_cfg_wdk);
			THEME = Prop_WDK.get(WDKConstant.PROP_cfg_theme);
			
			String key = "";
			String value = "";
			
			for (Iterator<String> it = Prop_WDK.keySet().iterator(); it.hasNext();) {
				key = it.next();
				value = Prop_WDK.get(key);
				if (key.toLowerCase().startsWith("module.")) {
					Prop_Modules.put(key, value); 
				} else if (key.toLowerCase().startsWith("srv.group")) {
					String group_name = key.substring(10, key.length());
					Prop_Groups.put(group_name, value); 
				}
			}
			
			// indexOf returning anything other than -1 means the provider value contains the
			// substring.
			if(-1 != Prop_WDK.get(WDKConstant.PROP_sp_provider).indexOf("HSFProvider")){
				isCloud = true;
			} else {
				isCloud = false;
			}
			
			CFG_LOG = CFG_ROOT + File.separator + "log";
			CFG_DEBUG = CFG_ROOT + File.separator + "debug";
			CFG_RESOURCE = CFG_ROOT + File.separator + "resource";
			
			CFG_RESOURCE_PRINT = CFG_RESOURCE + File.separator + "print";
			CFG_RESOURCE_EXCEL = CFG_RESOURCE + File.separator + "excel";
			CFG_RESOURCE_LICENSE = CFG_RESOURCE + File.separator + "license";
			CFG_RESOURCE_ATTACHMENT = CFG_RESOURCE + File.separator + "attachment";
			CFG_RESOURCE_WORKFLOW = CFG_RESOURCE + File.separator + "wf";
			
			ACCESS_APP_KEY = WDK.getProperties("access.app.key");
			ACCESS_APP_SECRET = WDK.getProperties("access.app.secret");
			
			logger.info("【WDK】-【系统启动】：properties文件加载成功...");
		} catch (Exception e) {
			logger.errorWithNoException("【WDK】-【系统启动】：properties文件加载失败...");
			throw e;
		}
	}
	
	public void initScan() throws ClassNotFoundException, IOException {
		new WDKScan();
	}

	/**
	 * mkdirs also creates missing parent directories and leaves existing ones untouched, so
	 * running this again has no effect. Exceptions are logged and rethrown so that startup stops.
	 */
	public void initResourceDir() throws Exception {
		try {
			File f = new File(CFG_ROOT);   
			if(!f.exists()){
				f.mkdirs();      
			}
			f = null;
			
			File fLog = new File(CFG_LOG);   
			if(!fLog.exists()){
				fLog.mkdirs();      
			}
			fLog = null;
			
			File fResource = new File(CFG_RESOURCE);   
			if(!fResource.exists()){
				fResource.mkdirs();      
			}
			fResource = null;
			
			
			File fResourcePrint = new File(CFG_RESOURCE_PRINT);   
			if(!fResourcePrint.exists()){
				fResourcePrint.mkdirs();      
			}
			fResourcePrint = null;
			
			File fResourceExcel = new File(CFG_RESOURCE_EXCEL);   
			if(!fResourceExcel.exists()){
				fResourceExcel.mkdirs();      
			}
			fResourceExcel = null;
			
			File fResourceLicense = new File(CFG_RESOURCE_LICENSE);   
			if(!fResourceLicense.exists()){
				fResourceLicense.mkdirs();      
			}
			fResourceLicense = null;
			
			
			File fResourceAttachment = new File(CFG_RESOURCE_ATTACHMENT);   
			if(!fResourceAttachment.exists()){
				fResourceAttachment.mkdirs();      
			}
			fResourceAttachment = null;
			
			File fResourceWorkflow = new File(CFG_RESOURCE_WORKFLOW);   
			if(!fResourceWorkflow.exists()){
				fResourceWorkflow.mkdirs();      
			}
			fResourceWorkflow = null;
			
			logger.info("【WDK】-【系统启动】：系统资源目录初始化成功...");
		} catch (Exception e) {
			logger.errorWithNoException("【WDK】-【系统启动】：系统资源目录初始化失败...");
			throw e;
		}
	}

	/**
	 * 加载日志参数
	 * @throws Exception
	 */
	public void initLogger() throws Exception {
		// Values come straight from Prop_WDK and may be null when a key is absent. Only after the
		// main setup are the two HttpClient loggers below raised to ERROR.
		try {
			String log_type = Prop_WDK.get(WDKConstant.PROP_log_type);
			String log_level = Prop_WDK.get(WDKConstant.PROP_log_level);
			String log_days = Prop_WDK.get(WDKConstant.PROP_log_days);
			String log_maxsize = Prop_WDK.get(WDKConstant.PROP_log_maxsize);
			String log_maxindex = Prop_WDK.get(WDKConstant.PROP_log_maxindex);
			String log_out_console = Prop_WDK.get(WDKConstant.PROP_log_out_console);
			
			uLogger.initLogger(log_type, log_level, WDKCore.CFG_LOG, "wdk.log", log_days, log_maxsize, log_maxindex, log_out_console);
			
			uLogger.setLevel("org.apache.http.impl.conn.PoolingHttpClientConnectionManager", Level.ERROR);
			uLogger.setLevel("org.apache.http.wire", Level.ERROR);
			
			logger.info("【WDK】-【系统启动】：日志参数初始化成功...");
		} catch (Exception e) {
			logger.errorWithNoException("【WDK】-【系统启动】：日志参数初始化失败...");
			throw e;
		}
	}
	
	public void initCache() {
		WDKCache.init();
	}


	/**
	 * 初始化WQL环境
	 */
	public void initWQL() throws Exception{
		// A false result from WQLCore.init is only logged and startup goes on. An exception is
		// printed, logged and rethrown.
		try {
			boolean isok = WQLCore.init();
			if(isok){
				logger.info("【WDK】-【系统启动】：数据库连接初始化成功...initDBConnect Success");
			} else {
				logger.info("【WDK】-【系统启动】：数据库连接初始化失败...initDBConnect Failure");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.errorWithNoException("【WDK】-【系统启动】：数据库连接初始化失败...initDBConnect Exception");
			throw e;
		}
	}
	
	
	/**
	 * 初始启动加载
	 * @throws Exception 
	 */
	public void initPattern() throws Exception{
		// Failure here is rethrown, so init stops before initLoadModule runs.
		try {
			BaseMount bm = new PatternStart();
			bm.start();
			logger.info("【WDK】-【系统启动】：基础环境适配模块加载成功...initPattern Success");
		} catch (Exception e) {
			e.printStackTrace();
			logger.errorWithNoException("【WDK】-【系统启动】：基础环境适配模块加载失败...initPattern Exception");
			throw e;
		}
	}
	
	/**从数据库加载系统参数*/
	public void initLoadDB() throws WDKException, Exception {
		// Clears the map, then refills it from the wdk_sysparam rows, mapping pcode to pvalue. If
		// two rows share a pcode, the later one wins. Exceptions are not caught here and propagate
		// out of init.
		Map_Sysparam.clear();
		ArrayList<po_sysparam> paramls = WQLObject.getWQLObject("wdk_sysparam").query().getObjects(0, po_sysparam.class); 
		for (Iterator<po_sysparam> it = paramls.iterator(); it.hasNext();) {
			po_sysparam ps = it.next();
			Map_Sysparam.put(ps.getPcode(), ps.getPvalue());
		}
	}
	
	/**
	 * 初始加载
	 */
	public void initLoadModule() {
		// Each value must name a class with an accessible no-argument constructor that is a
		// BaseMount. Failures are printed and skipped, so the remaining modules still start. The
		// modules start in HashMap iteration order, which is unspecified.
		for (Iterator<String> it = Prop_Modules.keySet().iterator(); it.hasNext();) {
			String key = it.next(); 
			String module_class = Prop_Modules.get(key);
			BaseMount bm;
			try {
				// A class that is not a BaseMount raises ClassCastException, which the final catch
				// handles.
				bm = (BaseMount) Class.forName(module_class).newInstance();
				bm.start();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**多线程调用加载*/
	class ModuleLoadThread implements Runnable {
		/**
		 * Looks up module_name as a full key in Prop_WDK and instantiates the class in the
		 * constructor, so class errors surface when the object is built rather than in run.
		 */
		private String module_name;
		private BaseMount bm;
		
		public ModuleLoadThread(String module_name) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
			this.module_name = module_name;
			String module_class = Prop_WDK.get(module_name);
			bm = (BaseMount) Class.forName(module_class).newInstance();
		}
		
		@Override
		public void run() {
			try {
				bm.start();
				logger.info("【WDK】-【挂载模块】：模块[" + module_name + "]挂载初始化成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null for an unknown code or before initLoadDB has run.
	 */
	public static String getSysParam(String code) {
		return Map_Sysparam.get(code);
	}

	public String getWDK_TYPE() {
		return WDK_TYPE;
	}

	/**
	 * Changes the static value for every instance. It affects loading only if called before
	 * afterPropertiesSet, because initProperties reads WDK_TYPE.
	 */
	public void setWDK_TYPE(String wDK_TYPE) {
		WDK_TYPE = wDK_TYPE;
	}
	
}
