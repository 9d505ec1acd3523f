/*
 * Wraps a jBPM process engine and a set of static caches into one entry point for the workflow
 * module. init must run before anything else. It fetches the service bean and registers the engine
 * beans if they are absent. It then loads the decoded JSON script of each enabled process
 * definition and the xls calendars, and starts a daemon timer for overdue checks. Per-instance
 * state lives in serialized WFBean objects stored in wdk_wf_var (wdk_wf_var_his for history); each
 * instance's WFBean starts as a copy of a cached template. Task, sub-task and instance methods
 * delegate to the service, its TaskService, and casts to jBPM implementation classes.
 */
package org.telnotro.module.wf.source.engine;

import java.io.File;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.jbpm.api.ProcessDefinition;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.TaskService;
import org.jbpm.api.history.HistoryProcessInstance;
import org.jbpm.api.task.Task;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
import org.jbpm.pvm.internal.hibernate.DbSessionImpl;
import org.jbpm.pvm.internal.model.ExecutionImpl;
import org.jbpm.pvm.internal.session.DbSession;
import org.jbpm.pvm.internal.task.OpenTask;
import org.jbpm.pvm.internal.task.ParticipationImpl;
import org.jbpm.pvm.internal.task.TaskImpl;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.spring.dynamic.SpringDynaRegister;
import org.telnotro.core.util.uBase64;
import org.telnotro.core.util.uFile;
import org.telnotro.core.util.uLogger;
import org.telnotro.core.wql.WQL;
import org.telnotro.core.wql.core.bean.ResultBean;
import org.telnotro.core.wql.core.db.DBConnection;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.mount.WFStart;
import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.bean.WFNodeBean;
import org.telnotro.module.wf.source.engine.core.jpdl.JpdlModelDrawer;
import org.telnotro.module.wf.source.engine.core.jpdl.model.JpdlModel;
import org.telnotro.module.wf.source.engine.core.monitor.WFCalendar;
import org.telnotro.module.wf.source.engine.core.monitor.WFMonitor;
import org.telnotro.module.wf.source.engine.core.monitor.WFOverdueBean;
import org.telnotro.module.wf.source.engine.core.service.WFEngineServiceImpl;
import org.telnotro.module.wf.source.frame.core.bean.bean_pd;

/**
 * 
 * WDK工作流引擎服务接口，所有工作流相关的操作接口应封装到该类中
 *  
 */
public class WFEngine {

	static uLogger logger = new uLogger(WFEngine.class.getName());
	
	/**
	 * Set only by init from the Spring bean wfengineService; until init has run it is null, and
	 * each method that calls through it fails.
	 */
	private static WFEngineServiceImpl service = null;
	/**
	 * Definition beans in load order. putWF and pd_deploy append to it, and pd_remove takes out
	 * the entry that pdmap held for the same pdid, which keeps the list and pdmap in step.
	 */
	public static ArrayList<bean_pd> pds;	
	/**
	 * Definition beans keyed by pdid. wb_create builds a template only when the pdid is present
	 * both here and in WF_JWFS.
	 */
	private static HashMap<String,bean_pd> pdmap;	
	/**
	 * initWF puts nothing here, because it calls putWF with false. Entries appear lazily in
	 * wb_create or at once in pd_deploy, and pd_update drops an entry so that the next wb_create
	 * rebuilds it.
	 */
	private static HashMap<String,WFBean> WF_MAP;	//缓存工作流文件解析实例
	/**
	 * Calendars keyed by file name up to the first dot, so default.xls is stored under default;
	 * initCalendar fills it.
	 */
	public static HashMap<String,WFCalendar> WF_CALENDER;
	/**
	 * Parsed JSON script per pdid, the source from which wb_create builds a missing template.
	 */
	private static HashMap<String,JSONObject> WF_JWFS;	

	public static WFEngineServiceImpl getService() {
		return service;
	}

	/**
	 * 初始化工作流组件
	 */
	public static boolean init() {
				
		// Every cache is replaced by a new empty map, so calling init again discards all loaded
		// definitions and calendars.
		service = (WFEngineServiceImpl)SpringContext.getBean("wfengineService");
		pds = new ArrayList();
		pdmap = new HashMap();
		WF_MAP = new HashMap();
		WF_JWFS = new HashMap();
		WF_CALENDER = new HashMap();
		
		boolean isSuccess = true;

		//加载工作流引擎
		if (isSuccess) {
			// Each step runs only when the previous one reported success; a failure is logged and
			// the later steps are skipped.
			logger.info("【WDK】-【系统启动】-【工作流启动】：启动工作流引擎");
			isSuccess = WFEngine.initJBPM();
		}
		
		//加载所有流程文件至内存
		if (isSuccess) {
			logger.info("【WDK】-【系统启动】-【工作流启动】：加载工作流脚本");
			isSuccess = WFEngine.initWF();
		}else{
			logger.info("WFEngine.initJBPM error");
		}
		
		if(isSuccess){
			logger.info("WFEngine.initWF success");
			isSuccess = WFEngine.initCalendar();
		}else{
			logger.info("WFEngine.initWF error");
		}
		
		if(isSuccess){
			logger.info("WFEngine.initCalendar success");
		}else{
			logger.info("WFEngine.initCalendar error");
		}

        System.out.println("启动各类调度");
		// 超期监控：每 monitor.period 分钟（custom.properties，缺省60）检查一次
		long period = 60000L * Math.max(1, WDK.parseInt(WFStart.initParamMap.getOrDefault("monitor.period", "60")));
		// The timer is scheduled whatever isSuccess is. It is a daemon thread, so it does not keep
		// the JVM alive, and the first check runs one period after init rather than at once.
		// Math.max keeps the period at one minute or more: a setting of 0 gives 60000 ms and 30
		// gives 1800000 ms.
		new Timer("WFMonitor", true).schedule(new TimerTask() {
			public void run() {
				WFMonitor.process_detect();
			}
		}, period, period);
		return isSuccess;
	}
	
	/**
	 * 检查JBPM是否启动
	 * @return
	 */
	public static boolean isStarted(){
		
		// The presence of the processEngine bean is what marks the jBPM Spring configuration as
		// already registered.
		return WDKCore.getSpringContext().containsBean("processEngine");
		
	}
	
	/**
	 * 初始化Spring注册工作环境（动态）
	 * @return
	 */
	public static boolean initJBPM() {

		boolean isSuccess = false;
		
		// Loading the bean file only when the engine bean is absent keeps a repeated init from
		// registering the beans a second time.
		if(!isStarted()){
			//从工作流mount中加载注册Bean文件
			SpringDynaRegister.loadBeanFile("org/telnotro/module/wf/mount/conf/jbpm.spring.xml");
		}
		
		isSuccess = true; // 工作流服务装载入内存成功
		
		return isSuccess;

	}	

	/**
	 * 初始化工作流文件
	 * @return
	 */
	public static boolean initWF()
	{
		// All four caches are cleared first, so a reload replaces the definitions instead of
		// appending duplicates to pds.
		WF_MAP.clear();
		pds.clear();
		pdmap.clear();
		WF_JWFS.clear();

		JSONArray jrows = new JSONArray();
		// Reads the definitions that have the enabled status from the first result set of query
		// QWDKWF1001.
		jrows = WQL.getWO("QWDKWF1001").addParam("flag", "1").addParam("status", WFConstant.PD_STATUS_Enable).process().getResultJSONArray(0);
		
		int nSize = jrows.size();
		
		for (int i = 0; i < jrows.size(); i++) {
			logger.info("【WDK】-【系统启动】-【工作流启动】：加载流程脚本" + (i+1) + "/" + nSize);
			JSONObject jrow = jrows.getJSONObject(i);
			bean_pd pd = new bean_pd(jrow);
			// Passing false defers building WFBean templates to wb_create, so startup only decodes
			// and parses the scripts.
			putWF(pd,false);
		}
		
		return true;
	}

	/**
	 * 装载流程分析过程JSON至内存
	 * @param pd
	 */
	public static void putWF(bean_pd pd,boolean initWFBean){
		
		try {
			// wfcontent is held Base64-encoded and is decoded to text, then parsed as JSON. If
			// decoding or parsing throws, the definition reaches none of the caches. If WFBean
			// throws later, the WF_JWFS entry stays but pds and pdmap do not get the bean.
			JSONObject jwf	=JSONObject.fromObject(uBase64.decode2String(pd.getWfcontent()));
			WF_JWFS.put(pd.getPdid(), jwf);
			
			if(initWFBean){
				WFBean wb = new WFBean(jwf,pd);
				WF_MAP.put(pd.getPdid(), wb);
			}
			
			// No duplicate check here: adding the same pdid twice leaves two entries in pds while
			// pdmap keeps only the last one.
			pds.add(pd);
			pdmap.put(pd.getPdid(), pd);
			
		} catch (Exception e) {
			logger.info(    ">>>>>>>>>" +e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 初始化工作流组件日历
	 * @return
	 */
	public static boolean initCalendar(){
		
		// The folder is created when missing so that the default calendar copied below has a place
		// to go.
		String str_cdir = WDKCore.CFG_RESOURCE_WORKFLOW + "/calendar";
		
		File cdir = new File(str_cdir);
		
		if(!cdir.exists()){
			cdir.mkdirs();
		}
		// 缺省日历不存在时，放入随模块发布的缺省日历
		File fdefault = new File(cdir, "default.xls");
		if(!fdefault.exists()){
			// A missing bundled resource makes Files.copy throw on the null stream. That error,
			// like any copy failure, is only printed, and loading goes on with whatever files are
			// in the folder.
			try(java.io.InputStream in = WFEngine.class.getResourceAsStream("/org/telnotro/module/wf/mount/conf/calendar/default.xls")){
				java.nio.file.Files.copy(in, fdefault.toPath());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		File[] fs = cdir.listFiles();
		WFCalendar wc = null;
		File f = null;
		String fname = "";
		String calendarName = "";
		String ext = "";//文件后缀名
		
		for(int i = 0;i<fs.length;i++){
			f = fs[i];
			fname = f.getName();
			// "std.xls" gives calendar "std" with extension "xls". Only the text between the first
			// and second dot counts as the extension, so "a.b.xls" and names without a dot are skipped.
			calendarName  = fname.split("[.]")[0];	//日历名称
			ext = fname.split("[.]").length > 1 ? fname.split("[.]")[1] : "";//文件后缀名
			
			if("xls".equals(ext)){
				// WFCalendar gets the folder and the full file name, while the map key leaves out
				// the extension.
				wc = new WFCalendar(str_cdir,fname);
				WF_CALENDER.put(calendarName, wc);
			}
		}
		

		return true;
	}
	
	/**
	 * Returns the live cache, not a copy; changes made by the caller affect every later wb_create.
	 */
	public static HashMap<String,WFBean> getWF_MAP(){
		
		return WF_MAP;
		
	}	
	
	
	/**
	 * 根据执行对象获取流程实例ID
	 * @param executionId
	 * @return
	 */
	public static String getPiidByExecutionId(String executionId){
		
		// The result is the id of the process instance that owns the execution, which can differ
		// from the execution id when the execution is a child one.
		ProcessInstance pi = service.getProcessInstanceByExecutionId(executionId);
		
		return pi.getId();
		
	}
	
	/**
	 * 根据执行对象获取流程定义ID
	 * @param executionId
	 * @return
	 */
	public static String getPdidByExecutionId(String executionId){
		
		ProcessInstance pi = service.getProcessInstanceByExecutionId(executionId);
		
		return pi.getProcessDefinitionId();
		
	}	
	
	
	/**
	 * 创建流程实例变量
	 * @param pdid
	 * @return
	 */
	public static WFBean wb_create(String pdid){
		
		// Callers never get the cached template itself, only the object WDK.cloneObject returns
		// for it; if cloning throws, the result is null.
		WFBean wbTemp = WF_MAP.get(pdid);

		//缓存中没有解析实例时，按已装载的流程脚本创建
		if(wbTemp==null){
			// Both caches must hold the pdid. An unknown pdid, or one whose script failed in
			// putWF, gets no template, and wbTemp stays null.
			if(WF_JWFS.containsKey(pdid) && pdmap.containsKey(pdid)){
				JSONObject jwf = WF_JWFS.get(pdid);
				bean_pd pd = pdmap.get(pdid);
				WFBean wb = new WFBean(jwf,pd);
				WF_MAP.put(pd.getPdid(), wb);
				wbTemp = wb;
			}
		}

		WFBean wb = null;
		try {
			wb = (WFBean) WDK.cloneObject(wbTemp);
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} 
		
		return wb;
		
	}
	
	/**
	 * 根据任务获取流程变量
	 * @param task
	 * @return
	 */
	public static WFBean wb_queryByTask(Task task){
		
		// Moves from the task to its execution and then to the owning process instance, because
		// wdk_wf_var rows are keyed by process instance id. Only the live table is read, never the
		// history one.
		String execid = task.getExecutionId();
		
		ProcessInstance pi = service.getProcessInstanceByExecutionId(execid);
		
		String piid = pi.getId();
		
		return wb_queryByPiid(piid,false);
		
	}
	
	/**
	 * 根据流程实例ID获取流程变量
	 * @param piid  流程ID
	 * @return
	 */
	public static WFBean wb_queryByPiid(String piid){

		return wb_queryByPiid(piid,false);
	}
	/**
	 * 根据流程实例ID获取流程变量
	 * @param piid  流程ID
	 * @param isHistory 是否历史
	 * @return
	 */
	public static WFBean wb_queryByPiid(String piid,boolean isHistory)
	{
		// A null or empty id returns null without opening a connection. Null is also returned when
		// no row matches or when reading fails.
		if(piid==null || "".equals(piid)){
			return null;
		}
		
		WFBean wb = null;
		// The connection comes from DBConnection and goes back to it when done (closed unless a
		// transaction holds it).
		Connection conn = DBConnection.getConnection();
		PreparedStatement cs = null;
		ResultSet rs = null;
		
		
		// The table name is one of two fixed values, while piid is bound as a parameter.
		String wfTableName = "wdk_wf_var";
		if(isHistory){
			wfTableName = "wdk_wf_var_his";//历史
			
		}

		try {
			cs = conn.prepareStatement("select wfbean from "+wfTableName+" where piid = ?");
			cs.setString(1,piid);
			
			rs = cs.executeQuery();
			// Only the first matching row is read; wb_save deletes before it inserts, so normally
			// a piid has at most one row.
			if (rs.next()) {
				Blob inblob = rs.getBlob("wfbean");
				java.io.InputStream is = inblob.getBinaryStream();
				java.io.BufferedInputStream input = new java.io.BufferedInputStream(is);
				// The Blob length sizes the buffer, and readFully fills it completely or throws if
				// the stream ends early. The bytes are then deserialized with standard Java
				// serialization, the same form wb_save and wb_save_history write.
				byte[] buff = new byte[(int) inblob.length()];
				
		        new java.io.DataInputStream(input).readFully(buff);
		                
				java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(buff));
				wb = (WFBean) in.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(rs!=null){
					rs.close();					
				}
				if(cs!=null){
					cs.close();					
				}
				rs = null;
				cs = null;					
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Runs after the statement and result set are closed, and also when reading failed.
			DBConnection.freeConnection(conn);
		}
		
		return wb;
	}
	
	/**
	 * 列出所有流程实例变量
	 * @return
	 */
	public static ArrayList<WFBean> wb_list(){
		
		// Reads every row of the live table. If any row fails to read or deserialize, the loop
		// stops and the beans read so far are returned.
		ArrayList<WFBean> wbs = new ArrayList();
		Connection conn = DBConnection.getConnection();
		PreparedStatement cs = null;
		ResultSet rs = null;
		
		String wfTableName = "wdk_wf_var";

		try {
			// No filter, so each call loads and deserializes every stored instance.
			cs = conn.prepareStatement("select wfbean from "+wfTableName+"");
			
			rs = cs.executeQuery();
			while (rs.next()) {
				Blob inblob = rs.getBlob("wfbean");
				java.io.InputStream is = inblob.getBinaryStream();
				java.io.BufferedInputStream input = new java.io.BufferedInputStream(is);
				byte[] buff = new byte[(int) inblob.length()];
				
		        new java.io.DataInputStream(input).readFully(buff);
		                
				java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(buff));
				WFBean wb = (WFBean) in.readObject();
				
				wbs.add(wb);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(rs!=null){
					rs.close();					
				}
				if(cs!=null){
					cs.close();					
				}
				rs = null;
				cs = null;					
			} catch (SQLException e) {
				e.printStackTrace();
			}
			DBConnection.freeConnection(conn);
		}
		
		return wbs;
		
	}	
	
	
	/**
	 * 保存流程实例变量
	 * @param piid	流程实例ID
	 * @param wb	流程变量对象
	 * @return
	 */
	public static boolean wb_save(String pdid,String piid,WFBean wb)
	{
		// Replaces the row for piid by deleting it and then inserting a new one that also holds
		// pdid and the current time from WDK.getDateTime.
		boolean isSuccess = true;
		String msg = "";
		
		Connection conn = null;
		PreparedStatement cs1 = null;
		PreparedStatement cs2 = null;
		
		try {
			
			conn = DBConnection.getConnection();
			cs1 = conn.prepareStatement("delete from wdk_wf_var where piid=?");
			cs1.setString(1,piid);
			cs1.execute();
			// Closing here and again in finally does no harm, since closing a JDBC statement that
			// is already closed has no effect.
			cs1.close();
			cs2 = conn.prepareStatement("insert into wdk_wf_var (piid,pdid,wfbean,updatedt) values (?,?,?,?)");
			cs2.setString(1,piid);
			cs2.setString(2,pdid);
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();  
			java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(bos);  
			oos.writeObject(wb);  
			// The bean is serialized with Java serialization into a byte array that is bound to
			// the blob column, so WFBean and everything it refers to must be serializable.
			cs2.setObject(3,bos.toByteArray());
			cs2.setString(4,WDK.getDateTime());
			cs2.execute();
			cs2.close();
			isSuccess = true;
			
		} catch (Exception e) {
			// Even with this early return, finally still closes both statements and frees the
			// connection before false reaches the caller.
			isSuccess = false;
			msg = e.getMessage();
			e.printStackTrace();
			return isSuccess;
		}finally{
			try {
				if(cs1!=null){
					cs1.close();					
				}
				if(cs2!=null){
					cs2.close();					
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			cs1 = null;
			cs2 = null;			
			DBConnection.freeConnection(conn);
		}
		
		return isSuccess;
	}
	
	
	/**
	 * 保存流程实例变量至历史表
	 * @param piid	流程实例ID
	 * @param wb	流程变量对象
	 */
	public static void wb_save_history(String pdid,String piid,WFBean wb)
	{
		// Works like wb_save but on wdk_wf_var_his and with no result; errors are only printed.
		boolean isSuccess = true;
		String msg = "";
		
		Connection conn = null;
		PreparedStatement cs1 = null;
		PreparedStatement cs2 = null;
		
		try {
			
			conn = DBConnection.getConnection();
			cs1 = conn.prepareStatement("delete from wdk_wf_var_his where piid=?");
			cs1.setString(1,piid);
			cs1.execute();
			cs1.close();
			cs2 = conn.prepareStatement("insert into wdk_wf_var_his (piid,pdid,wfbean,updatedt) values (?,?,?,?)");
			cs2.setString(1,piid);
			cs2.setString(2,pdid);
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();  
			java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(bos);  
			oos.writeObject(wb);  
			cs2.setObject(3,bos.toByteArray());
			cs2.setString(4,WDK.getDateTime());
			cs2.execute();
			cs2.close();
			
		} catch (Exception e) {
			isSuccess = false;
			msg = e.getMessage();
			e.printStackTrace();
			return;
		}finally{
			try {
				if(cs1!=null){
					cs1.close();					
				}
				if(cs2!=null){
					cs2.close();					
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			cs1 = null;
			cs2 = null;			
			DBConnection.freeConnection(conn);
		}
		
	}
	
	/**
	 * 注销流程实例变量
	 * @param piid  流程实例ID
	 * @return
	 */
	public static boolean wb_remove(String piid){
		
		// True when the delete runs and the statement closes without error; deleting a piid that
		// has no row still counts as success.
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement cs = null;
		
		try {
			conn = DBConnection.getConnection();
			cs = conn.prepareStatement("delete from wdk_wf_var where piid=?");
			
			cs.setString(1,piid);
			cs.execute();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}finally{
			try {
				if(cs!=null){
					cs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				isSuccess = false;
			}
			cs = null;			
			DBConnection.freeConnection(conn);
		}
		
		return isSuccess;
		
	}	
		
	/**
	 * 部署流程
	 * @param path 源文件路径
	 * @param name 源文件名称，不带扩展名
	 * @param cnname 源文件中文名称
	 * @return	成功：流程定义ID　失败：空字符
	 */
	public static String pd_deploy(String path,String name,String cnname){
		
		// The three files share one base name: for path /p and name leave, the engine gets
		// /p/leave.jpdl.xml and /p/leave.png, and /p/leave.wf supplies the JSON script kept in the
		// database.
		String jpdl = path+"/"+name+".jpdl.xml";//流程文件路径
		String png = path+"/"+name+".png";//流程图文件路径
		String wf = path+"/"+name+".wf" ;//工作流脚本
		// The engine deployment comes first, and its process definition supplies the id, name and
		// version written to the row. These calls sit outside the try, so their exceptions reach
		// the caller.
		String deploymentId = service.deploy(jpdl, png);
		ProcessDefinition pd = service.getProcessDefinitionByDeploymenetId(deploymentId);
		
		String wfContent = uFile.read(wf);//流程JSON脚本
		String createdt = WDK.getDateTime();
		String status = WFConstant.PD_STATUS_Enable;
		String pdid = "";
				
		try{
			
            HashMap<String,String> map = new HashMap<String,String>();

            map.put("flag", "1");
            map.put("pdid", pd.getId());
            map.put("pdname", pd.getName());
            map.put("cnname",cnname);                
            map.put("pdversion",Integer.toString(pd.getVersion()));                                
            map.put("status",status);
            map.put("deploymentid",deploymentId);
            map.put("createdt",createdt);
            // Stored Base64-encoded, the form that putWF decodes on the next startup.
            map.put("wfcontent", uBase64.encode2String(wfContent));  
            
            ResultBean rb = WQL.process("UWDKWF1001", map);                        
            
            //成功后，重新装入内容,避免再次读库
            if(1 == rb.getSucess()){
            	// Only after a success of 1 are the caches filled, straight from the values just
            	// written, and the template is built at once instead of lazily as after initWF.
            	pdid = pd.getId();
            	JSONObject jwf = JSONObject.fromObject(wfContent);
            	
            	//对象装载
				bean_pd dpd = new bean_pd(pdid,pd.getName(),
										Integer.toString(pd.getVersion()),
										cnname,
										status,
										deploymentId,
										createdt,
										wfContent);
            	
            	WFBean wb = new WFBean(jwf,dpd);
				
				//重新装入缓存
				WF_MAP.put(pdid, wb);
				pds.add(dpd);
				pdmap.put(dpd.getPdid(), dpd);
            }
			
		}catch(Exception e){
			logger.errorWithNoException("pd_deploy error:" + e.getMessage());
			e.printStackTrace();
		}
		
		// Empty unless the row was written and the caches were filled.
		return pdid;
		
		
		
	}
	
	/**
	 * 更新流程
	 */
	public static boolean pd_update(String pdid,String wfContent){
		boolean isSuccess = false;
		try{ 			
			// The cached script is replaced and the template dropped, so the next wb_create
			// builds from the new script.
			isSuccess = WQL.getWO("UWDKWF1001")
	        		.addParam("flag", "2")
	        		.addParam("pdid", pdid)
	        		.addParam("wfcontent", uBase64.encode2String(wfContent))
	        		.process().isSuccess();
			// Only the script cache changes; the bean_pd in pds and pdmap keeps the content it was
			// loaded with, and wb_create pairs it with the new script.
			if(isSuccess){
				WF_JWFS.put(pdid, JSONObject.fromObject(wfContent));
				WF_MAP.remove(pdid);
			}
		}catch(Exception e){
			logger.errorWithNoException("pd_update error:" + e.getMessage());
			e.printStackTrace();
		}

		return isSuccess;
		
	}
	
	/**
	 * 获取父节点列表
	 * @param pdid	流程定义ID
	 * @param nodename	节点名称
	 * @return 父节点列表
	 */
	public static ArrayList<String> pd_getParentNodes(String pdid,String nodename)
	{
		return service.getParentNodes(pdid, nodename);
		
	}
	
	/**
	 * 获取子节点列表
	 * @param pdid	流程定义ID
	 * @param nodename	节点名称
	 * @return 子节点列表
	 */
	public static ArrayList<String> pd_getChildNodes(String pdid,String nodename)
	{
		return service.getChildNodes(pdid, nodename);
		
	}
	
	/**
	 * 获取父节点下所有从根节点到该节点的线段及节点集合
	 * @param pdid	流程定义ID
	 * @return 
	 */
	public static HashMap<String,ArrayList<String>> pd_getParentPath(String pdid)
	{
		return service.getParentPath(pdid);
		
	}	
	
	/**
	 * 根据流程定义ID获取流程定义对象
	 * @param pdid
	 * @return
	 */
	public static ProcessDefinition pd_queryById(String pdid){
		
		return service.getProcessDefinitionById(pdid);
	}	
	
	/**
	 * 注销流程
	 * @param pdid	流程定义ID
	 * @param isCascade  是否级联删除
	 * @return
	 */
	public static boolean pd_remove(String pdid,boolean isCascade){
		
		boolean isSuccess = false;
		
		HashMap<String,String> map = new HashMap<String,String>();

        // The database row is removed first. The engine deployment is removed only if that
        // succeeds; the definition is then dropped from the caches, so it can no longer start.
        map.put("flag", "3");
        // The deployment id is read from the engine before removal, and the whole deployment is
        // removed, with isCascade passed through to the service.
        map.put("pdid", pdid);                            
        ResultBean rb = WQL.process("UWDKWF1001", map);
        
        //成功后，删除流程定义
        if(1 == rb.getSucess()){
   			ProcessDefinition pd = service.getProcessDefinitionById(pdid);
   			
   			isSuccess = service.removeProcessDefinitionByDeploymentid(pd.getDeploymentId(),isCascade);
   			WF_MAP.remove(pdid);
   			WF_JWFS.remove(pdid);
   			// The bean_pd that pdmap.remove hands back is the one removed from pds, which keeps
   			// the list and the map in step.
   			pds.remove(pdmap.remove(pdid));
        }else{
        	isSuccess = false;
        }
		
		return isSuccess;
		
	}
	
	/**
	 * 根据流程实例ID获取流程实例对象
	 * @return
	 */
	public static ProcessInstance pi_query(String piid){
		
		return service.getProcessInstanceById(piid);
		
	}	
	
	/**
	 * 根据流程定义ID，启动流程，并返回流程实例
	 * @param pdid	流程定义ID
	 * @param id    流程实例唯一ID
	 * @return ProcessInstance
	 */
	public static ProcessInstance pi_startProcessInstanceById(String pdid,String id){
		
		return service.startProcessInstanceById(pdid, id);
		
	}	
	
	/**
	 * 根据流程定义ID，启动流程，并返回流程实例ID
	 * @param pdid	流程定义ID
	 * @param wb	流程变量对象
	 * @return 流程实例ID
	 */
	public static String pi_new(String pdid,WFBean wb){
		
		// Records in the first node's trace that the flow passed through the start node, before
		// anything is saved.
		WFNodeBean wnbStart = wb.getStartNode();
		WFNodeBean wnbFirst = wb.getFirstNode();
		wnbFirst.addTrace(wnbStart);//流转过起点、第一节点
		
		String id = WDK.getUUID();
		// The key is the text of pdid before the first hyphen, a dot, then a UUID: pdid leave-3
		// with UUID u gives leave.u. The engine is started with the same UUID as its instance key.
		String pdname = pdid.split("-")[0];
		wb.setPiid(pdname + "." + id);    //iniPiid
		
		// The variables row is written before the engine starts the instance, and the result of
		// wb_save is not checked.
		wb_save(pdid,pdname + "." + id,wb);		
		ProcessInstance pi = service.startProcessInstanceById(pdid, id);

		// Registers overdue monitoring for the whole process, with the monitor type for processes
		// and an empty third argument. The deadline and warning settings arrive as strings and are
		// converted with WDK.parseInt. The instance id here comes from the engine's pi.getId().
		WFOverdueBean wfdb = new WFOverdueBean(pdid,
				pi.getId(),
				"",
				WFConstant.MONITOR_TYPE_PROCESS,
				wb.getCalendar(),
				wb.getDeadprocess(),
				WDK.getDateTime(),
				WDK.parseInt(wb.getDeadline()),
				WDK.parseInt(wb.getWarnyellow()),
				WDK.parseInt(wb.getWarnred()),
				WDK.parseInt(wb.getWarnamount()),
				WDK.parseInt(wb.getWarnperiod()),
				0,0,0,0);	//超期计时初值为0，并设置超期的黄色、红色提醒时间

		// The monitor is added after the instance exists, so the timer task from init can then
		// check it.
		WFMonitor.addMonitor(wfdb);

		return pdname + "." + id;
		
	}	
	
	/**
	 * 根据流程实例ID获取流程实例对象
	 * @param piid	流程实例ID
	 * @return
	 */
	public static ProcessInstance pi_getProcessInstanceById(String piid){
		
		return service.getProcessInstanceById(piid);
		
	}		
	
	/**
	 * 根据流程ID列出所有流程实例
	 * @param pdid	流程定义ID
	 * @return
	 */
	public static ArrayList<ProcessInstance> pi_list(String pdid){
		
		return service.getProcessInstanceByProcessDefinitionId(pdid);

	}		
	
	/**
	 * 注销流程实例
	 * @param piid	流程实例ID
	 * @return
	 */
	public static boolean pi_remove(String piid,boolean isCascade){
		
		// Returns true whenever no exception is thrown. The wdk_wf_var row is left untouched, so
		// removing it takes a separate call to wb_remove.
		if(isCascade){		
			service.getExecutionService().deleteProcessInstanceCascade(piid);					
		} else {
			service.getExecutionService().deleteProcessInstance(piid);					
		}
		
		return true;
		
	}
	
	/**
	 * 判断流程实例是否已挂起
	 * @param piid	流程实例ID
	 * @return
	 */
	public static boolean pi_isSuspend(String piid){
		
		ProcessInstance pi = service.getProcessInstanceById(piid);
		
		// The cast relies on the service returning jBPM's ExecutionImpl, which exposes the
		// suspended state that ProcessInstance does not.
		ExecutionImpl execution =(ExecutionImpl)pi;

		return execution.isSuspended();
		
	}	
	
	/**
	 * 挂起流程
	 * @param piid	流程实例ID
	 * @return
	 */
	public static void pi_suspend(String piid){
		
		ProcessInstance pi = service.getProcessInstanceById(piid);
		
		ExecutionImpl execution =(ExecutionImpl)pi;
		// An instance that is already suspended is left as it is.
		if(!execution.isSuspended()) {
				execution.setState(ExecutionImpl.STATE_SUSPENDED);
		}
		
	}	
	
	/**
	 * 获取历史实例对象
	 * @param piid	流程实例ID
	 * @return
	 */
	public static HistoryProcessInstance pi_getProcessInstanceHisById(String piid){
		return service.getProcessInstanceHisById(piid);
	}
	
	
	/**
	 * 重新启动流程
	 * @param piid	流程实例ID
	 * @return
	 */
	public static void pi_resume(String piid){
		
		ProcessInstance pi = service.getProcessInstanceById(piid);
		
		ExecutionImpl execution =(ExecutionImpl)pi;
		
		// Only a suspended instance is switched back. Other states are left as they are. An
		// instance with concurrent child executions (in a fork) goes back to waiting for them.
		if(execution.isSuspended()) {
			execution.setState(execution.getExecutions().isEmpty() ? ExecutionImpl.STATE_ACTIVE_ROOT : ExecutionImpl.STATE_INACTIVE_CONCURRENT_ROOT);
		}		
		
	}
	
	/**
	 * 获取流程活动节点
	 * @param piid	流程实例ID
	 * @return
	 */
	public static ArrayList<String> pi_getActivityNodes(String piid){
		
		// An instance id that the engine does not find yields an empty list rather than null.
		ProcessInstance pi = service.getProcessInstanceById(piid);
		
		if(pi==null){
			
			return new ArrayList();
			
		}
		
		return service.getActivityNodes(pi);
		
	}
	
	
	/**
	 * 推进流程（通常用于管理自适应，或流转自适应时使用）
	 * @param piid	流程实例ID
	 * @param target	目标节点名称
	 * @return
	 */
	public static boolean pi_push(String piid,String target){
		
		boolean isSuccess = true;
		
    	ProcessInstance pi = service.getProcessInstanceById(piid);
    	// Every active activity is signalled toward the same target; a branch that an earlier
    	// jump out of its fork has ended is skipped. The result is always true.
    	Set<String> names = pi.findActiveActivityNames();
    	Iterator<String> it = names.iterator();
    	while(it.hasNext()){
    		String source = it.next();
    		pi = service.getProcessInstanceById(piid);
    		if(pi==null||!pi.findActiveActivityNames().contains(source)) continue;
    		service.transition_Signal(piid,source,target); 		
    	}
    	
    	return isSuccess;
    	
	}
	
	/**
	 * 推送流程
	 * @param piid	流程实例ID
	 * @param nodename	起点名称
	 * @param target	目标节点名称
	 * @return
	 */
	public static boolean pi_push(String piid,String nodename,String target){
		
		boolean isSuccess = true;
		
    	// Signals only from the named node toward target; the result is true whenever the call
    	// returns.
    	service.transition_Signal(piid,nodename,target); 		
    	
    	return isSuccess;
    	
	}
	
	/**
	 * 获取待办任务
	 * @return
	 */
	public static ArrayList<HashMap> todo_list(String actorid){
		
		// Each entry is a map holding the task (the parent for a sub-task), subtaskid and isget.
		ArrayList<HashMap> todos = new ArrayList();
        // Assigned tasks come first, then candidate tasks, each query newest first. The cast
        // relies on list() returning an ArrayList, which then receives the candidate tasks.
        TaskService taskService = service.getTaskService();
        //查询个人任务
        ArrayList<Task> tasks = (ArrayList<Task>)taskService.createTaskQuery().assignee(actorid)       		       		
        		.orderDesc("createTime").list();
        
        //查询组任务
        @SuppressWarnings("unchecked")
        List<Task> tasks2 = taskService.createTaskQuery().candidate(actorid)
            .orderDesc("createTime").list();
        if((tasks2 != null)&&(tasks2.size()>0)){
        	tasks.addAll(tasks2);
        }
        
        for(int i = 0;i<tasks.size();i++){
        	Task subTask = tasks.get(i);
        	Task _task = null;
        	String _subTaskId = subTask.getId();//当前子任务ID
        	String _parentTaskId = "";//父任务ID
        	TaskImpl subTaskImpl = (TaskImpl)subTask;
        	// A task with a super task is a countersign sub-task: its entry shows the parent task,
        	// and the sub-task id goes into subtaskid.
        	if(subTaskImpl.getSuperTaskDbid()!=null && !"".equals(subTaskImpl.getSuperTaskDbid())){
        		_parentTaskId = Long.toString(subTaskImpl.getSuperTaskDbid());//如果父任务id不为空，当前任务即为子任务
        	}
        	
        	HashMap map = new HashMap();
        	
        	// For a top-level task the ids shift: the parent id becomes the task's own id and
        	// subtaskid is empty.
        	if(_parentTaskId==null||"".equals(_parentTaskId.trim())){
        		//如果父任务id为空，当前任务即为父任务
        		_task = subTask;//父任务
        		_parentTaskId = _subTaskId;//父任务ID 
        		_subTaskId = "";//子任务ID
        	}else{
        		_task = taskService.getTask(_parentTaskId);
        	} 
        	
    		TaskImpl _taskImpl = (TaskImpl)_task;
        	// Tasks whose process instance is suspended are left out of the result.
        	if (pi_isSuspend(_taskImpl.getProcessInstance().getId())) {
				//流程挂起时，屏蔽任务
			
        	}else{
	        	map.put("task",_task);
	        	map.put("subtaskid", _subTaskId);
	        	
	        	// Claim records are keyed as the parent id, an underscore, then the sub-task id if
	        	// there is one: task 42 gives 42_, and sub-task 57 of task 42 gives 42_57.
	        	String tid = _parentTaskId+"_";
	        	if(_subTaskId!=null&&!"".equals(_subTaskId.trim())){
	        		tid+=_subTaskId;
	        	}
	        	
	        	String getActorid="";//被领取的人
	        	// Only the actorid of the first claim row for that key is used.
	        	ResultBean rb = WQL.getWO("QWDKWF2002").addParam("flag", "1").addParam("taskid", tid).process();
	        	JSONArray jrows = rb.getResultJSONArray(0);
	        	if(jrows.size()>0){
	        		JSONObject jrow = jrows.getJSONObject(0);
	        		getActorid = jrow.has("actorid") ? jrow.getString("actorid"):"";        		
	        	}
	        
	        	// An unclaimed task is listed with isget 0. A claimed task is listed with isget 1
	        	// only for the actor who claimed it, and everyone else does not see it.
	        	if(getActorid==null||"".equals(getActorid)){
	        		map.put("isget", "0");
	        		todos.add(map);	            
	            
	        	}else{
	        		if(actorid.equals(getActorid)){
	                	//判断领取人是否为当前人员
	                	map.put("isget", "1");
	            		todos.add(map);	            
	        		}
	        	}
        	}
        	
        	        	
        }
        	
		return todos;
		
	}
	

	/**
	 * 完成任务，并执行推进操作
	 * @param piid	流程实例ID
	 * @param taskid	任务ID
	 * @param target 流程目标节点
	 * @return
	 */
	public static boolean task_complete(String piid,String taskid,String target)
	{
		boolean isSuccess = true;
		String msg="";
		try{
			// Any exception from the service turns into a false result and is not rethrown.
			service.task_complete(piid, taskid, target);
			
		}catch(Exception e){
			isSuccess = false;
			msg = e.getMessage();
			
		}
		
		return isSuccess;
		
	}
	
	/**
	 * 完成加签任务
	 * @param taskId	任务ID
	 * @param subTaskId 加签子节点任务
	 * @return
	 */
	public static boolean subtask_complete(String taskId,String subTaskId){
		
		boolean isSuccess = true;
		String msg="";
		
		try{
            			
			TaskService taskService = service.getTaskService();
			
			TaskImpl task = (TaskImpl)taskService.getTask(taskId);
	        TaskImpl subTask = (TaskImpl)taskService.getTask(subTaskId);
	        
	        //完成子任务，并删除子任务
			task.removeSubTask(subTask);
	        // The sub-task is detached from its parent before it is completed; any exception gives
	        // false.
	        taskService.completeTask(subTaskId);				
				
		}catch(Exception e){
			isSuccess = false;
			msg = e.getMessage();
		}
		
		return isSuccess;
		
	}
	
	
	/**
	 * 创建加签任务
	 * @param taskId	父任务ID
	 * @param actorId 加签人
	 * @return 子任务
	 */
	public static Task subtask_create(String taskId,String actorId){
		
		boolean isSuccess = true;
		String msg="";
		Task subTask = null;
		
		try{
            			
			TaskService taskService = service.getTaskService();
			
			TaskImpl task = (TaskImpl)taskService.getTask(taskId);		 

			// The new sub-task is assigned directly to actorId; the result is null if the parent
			// lookup or the cast throws.
			subTask = task.createSubTask();
			subTask.setAssignee(actorId);
				
		}catch(Exception e){
			isSuccess = false;
			msg = e.getMessage();
		}
		
		return subTask;
		
	}
	
	/**
	 * 根据任务ID获取任务
	 * @param taskId	任务ID
	 * @return
	 */
	public static Task task_queryById(String taskId){
		
		return service.getTaskById(taskId);
		
	}	
	
	/**
	 * 获取指定流程节点上的任务
	 * @param piid	流程实例ID
	 * @param nodename	流程节点名称
	 * @return
	 */
	public static Task task_queryByNode(String piid,String nodename){
		
		 TaskService taskService = service.getTaskService();
		 
		 // Filters on both the instance id and the activity name and asks for a single result.
		 return taskService.createTaskQuery().
                                     processInstanceId(piid).
                                     activityName(nodename).
                                     uniqueResult();
		 
	}
	
	/**
	 * 获取指定流程、指定节点、指定人所要办理的任务
	 * @param piid	流程实例ID
	 * @param nodename	流程节点名称
	 * @param actorid	参与者
	 * @return
	 */
	public static Task task_queryByActor(String piid,String nodename,String actorid){
		 TaskService taskService = service.getTaskService();
		 
		 ArrayList<Task> tasks = (ArrayList<Task>)taskService.createTaskQuery().assignee(actorid)       		       		
	        		.orderDesc("createTime").list();
	        
		 @SuppressWarnings("unchecked")
	        List<Task> tasks2 = taskService.createTaskQuery().candidate(actorid)
	            .orderDesc("createTime").list();
	        if((tasks2 != null)&&(tasks2.size()>0)){
	        	tasks.addAll(tasks2);
	        }
	        
	        for(Task task:tasks){
	        	
	        	String _nodename = task.getActivityName();
	        	
	        	TaskImpl ti = (TaskImpl)task;
	        	
	        	ExecutionImpl ei = ti.getProcessInstance();
	        	
	        	// Tasks without a process instance are skipped, so only top-level tasks can match
	        	// here.
	        	if(ei==null) continue;
	        	
	        	String _piid = ei.getId();
	        	
	        	// The first task whose instance and node both match is returned, with assigned
	        	// tasks searched before candidate ones; null if none matches.
	        	if(_piid.equals(piid) && _nodename.equals(nodename) ){
        			
	        		return task;
        			
        		}
        			
        		
	        }		 
		 
		 return null;
		 
	}	
	
	/**
	 * 获取顶层任务
	 * @param taskid 任务ID
	 * @return
	 */
	public static Task task_queryTop(String taskid){
		
		TaskService taskserv = service.getTaskService();
		Task task = taskserv.getTask(taskid);
		
		return task_queryTop(task);
		
	}
	
	/**
	 * 获取顶层任务
	 * @param task	任务
	 * @return
	 */
	private static Task task_queryTop(Task task){
		
		TaskService taskserv = service.getTaskService();
		
		String parentTaskId = "";
		TaskImpl subTaskImpl = (TaskImpl)task;
		if(subTaskImpl.getSuperTaskDbid()!=null && !"".equals(subTaskImpl.getSuperTaskDbid())){
    		parentTaskId = Long.toString(subTaskImpl.getSuperTaskDbid());
		}
		
		// Goes up one level only: the super task is returned even if it has a parent of its own.
		if("".equals(parentTaskId))
		{
			return task;
		}
		
		return taskserv.getTask(parentTaskId);
		
	}
	
	/**
	 * 获取指定参与者所对应的顶层任务
	 * @param actorid
	 * @return
	 */
	public static ArrayList<Task> task_queryTopByActor(String actorid){
		
		TaskService taskService = service.getTaskService();
		
        // Returns the candidate tasks of actorid, newest first, copied into a new list; tasks that
        // are only assigned to the actor are not included.
        @SuppressWarnings("unchecked")
        List<Task> ls = taskService.createTaskQuery().candidate(actorid)
            .orderDesc("createTime").list();
      
        ArrayList<Task> tasks = new ArrayList();
        
        for(Task task:ls){
        		
        	tasks.add(task);
        	
        }
		
		return tasks;
		
	}
	
	/**
	 * 获取指定参与者对所对应的子任务
	 * @param actorid
	 * @return
	 */
	public static ArrayList<Task> task_querySubByActor(String actorid){
		
		TaskService taskService = service.getTaskService();
		
        // Only assigned tasks are returned. subtask_create and subtask_assign set an assignee, so
        // the sub-tasks they create are found here.
        @SuppressWarnings("unchecked")
        ArrayList<Task> tasks = (ArrayList<Task>)taskService.createTaskQuery().assignee(actorid)       		       		
        		.orderDesc("createTime").list(); //查询子任务，看当前加签人的子任务列表有没有此任务的子任务，从而判断此任务是不是加签任务。
		
		return tasks;
		
	}
	
	/**
	 * 获取指定参与者对所对应的指定任务
	 * @param piid	流程实例ID
	 * @param nodename	流程节点名称
	 * @param actorid
	 * @return
	 */
	public static Task task_querySubByActor(String piid,String nodename,String actorid){
		
        TaskService taskService = service.getTaskService();
		Task signTasks = null;
        ArrayList<Task> tasks = (ArrayList<Task>)taskService.createTaskQuery().assignee(actorid)       		       		
        		.orderDesc("createTime").list(); //查询子任务，看当前加签人的子任务列表有没有此任务的子任务，从而判断此任务是不是加签任务。
        
        for(Task task:tasks){
        	TaskImpl taskImpl = (TaskImpl)task;
        	
        	
        	// Only sub-tasks are considered; a top-level task in the actor's list is passed over.
        	if(taskImpl.getSuperTaskDbid()!=null && !"".equals(taskImpl.getSuperTaskDbid())){
        		
        		String parentTaskId = Long.toString(taskImpl.getSuperTaskDbid());
            	if(parentTaskId==null||"".equals(parentTaskId.trim())){
            		continue;
            	}        		
        		Task parentTask = taskService.getTask(parentTaskId);
        		
        		TaskImpl parentTaskImpl = (TaskImpl)parentTask;
        		String parentPiid = parentTaskImpl.getProcessInstance().getId();
        		// The first sub-task whose parent belongs to instance piid and sits at node
        		// nodename is returned; null if none does.
        		if((parentPiid.equals(piid)) && 
        				(parentTask.getActivityName().equals(nodename))){
        			//根据本节点实例和流程实例进行比对
        			signTasks = task;
        			break;
        		}
        			
        		
        	}
        	
        }		
		
		return signTasks;
		
	}
	
	/**
	 * 获取指定任务的所有子任务ID
	 * @param taskid	父任务ID
	 * @return
	 */
	public static ArrayList<String> subtask_getIds(String taskid){
		
		ArrayList<String> list = new ArrayList();
		
		// Needs an open jBPM environment, because the Hibernate session is taken from that
		// environment's DbSession.
		EnvironmentImpl.getCurrent();
		DbSessionImpl dbSession = (DbSessionImpl)EnvironmentImpl.getFromCurrent(DbSession.class);
		  
		Session hs = dbSession.getSession();
		  
		// Plain SQL on the jBPM task table, returning the ids of the tasks whose SUPERTASK_ column
		// holds the given task id.
		String sql ="select DBID_ from JBPM4_TASK where SUPERTASK_ = ?";
		
		SQLQuery query = hs.createSQLQuery(sql);
		query.setString(0, taskid);
		for( int i=0;i<query.list().size();i++){ 
            // DBID_ comes back as BigInteger, Long or BigDecimal depending on the driver.
            Object bid=query.list().get(i); 
            list.add(bid.toString()); 
    		
    	}
		hs.cancelQuery();
		
		return list;   
		
	}
	
	/**
	 * 将参与者列表分配给指定任务
	 * @param task	
	 * @param actors
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static void task_assign(Task task,ArrayList<WFActorBean> actors){
		
		TaskImpl taskimpl = (TaskImpl)task;
		// Every participant is removed first, and then each actor becomes a candidate user. An
		// empty actor list leaves the task with no participants.
		Set allPartics = taskimpl.getAllParticipants();		
		Iterator it  = allPartics.iterator();
		while(it.hasNext()){
			//删除所有当前任务所对应的人员关联关系
			ParticipationImpl ppimpl = (ParticipationImpl)it.next();
			taskimpl.removeParticipant(ppimpl);
		};
		 
		Iterator<WFActorBean> it1 = actors.iterator();
		while(it1.hasNext()){
			
			WFActorBean wfab = it1.next();
			taskimpl.addCandidateUser(wfab.getActorId());
			
		}		
		
	}	
	
	/**
	 * 替换指定任务中对应的分支主体，目前只处理人员到人员的替换，如多人替换，或替换其它角色类型待完善
	 * @param task	
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static void task_assign_replace(Task task,String oldactorid,String newactorid){
		
		TaskImpl taskimpl = (TaskImpl)task;
		
		Set<ParticipationImpl> allPartics = taskimpl.getAllParticipants();		
		
		Iterator<ParticipationImpl> it = allPartics.iterator();
		while(it.hasNext()){
			//删除当前任务中原参与者的关联关系
			ParticipationImpl ppimpl = it.next();
			// Each participation whose user id equals oldactorid is removed.
			if(ppimpl.getUserId().equals(oldactorid)){
				taskimpl.removeParticipant(ppimpl);
			}
		};
		 
		// newactorid is added as a candidate user even when no participation of oldactorid
		// matched.
		taskimpl.addCandidateUser(newactorid);		
		
	}	
	
	/**
	 * 删除父任务以及所有子任务  
	 * @param piid	流程实例ID
	 * @return
	 */
	public static boolean task_removeByPiid(String piid){
		
		TaskService taskService = service.getTaskService();
		service.getExecutionService();

		List<Task> tasks = taskService.createTaskQuery().
        	processInstanceId(piid).list();
		
		
		// Each task of the instance is handled in turn: its sub-tasks are detached first, then the
		// task itself is deleted.
		for(Task task : tasks){
			
			TaskImpl ti = (TaskImpl)task;
			
			//删除子任务
			ArrayList<String> subtaskids = subtask_getIds(task.getId());
			
			for(String subtaskid : subtaskids){
				
				Task subtask = taskService.getTask(subtaskid);
				
				ti.removeSubTask(subtask);
				
			}					
	    	
			// Deleted with deleteTaskCascade, whereas task_removeByNode uses deleteTask.
			taskService.deleteTaskCascade(task.getId());
			
		}		
		
		return true;

		
	}	
	
	/**
	 * Does the same as task_removeByPiid for the tasks at one node only, and removes each task
	 * with deleteTask. Returns true whenever no exception is thrown.
	 */
	public static boolean task_removeByNode(String piid,String nodename){
		
		TaskService taskService = service.getTaskService();
		
		List<Task> tasks = taskService.createTaskQuery().
        	processInstanceId(piid).activityName(nodename).list();

		
		for(Task task : tasks){
			
			TaskImpl ti = (TaskImpl)task;
			
			//删除子任务
			ArrayList<String> subtaskids = subtask_getIds(task.getId());
			
			for(String subtaskid : subtaskids){
				
				Task subtask = taskService.getTask(subtaskid);
				
				ti.removeSubTask(subtask);
				
			}					
	    	
			taskService.deleteTask(task.getId());
			
		}		
		
		return true;
		
	}	
	
	/**
	 * 将参与者列表分配给指定子任务
	 * @param parentTask	任务
	 * @param actors  参与者列表
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static void subtask_assign(Task parentTask,ArrayList<WFActorBean> actors){

		// Existing sub-tasks are detached before new ones are created, so the parent ends up with
		// one sub-task for each entry in actors.
		TaskService taskService = service.getTaskService();			

		TaskImpl parentTaskImpl = (TaskImpl)parentTask;
		
		//删除所有子任务
		ArrayList<String> subtaskids = subtask_getIds(parentTask.getId());
		
		for(String subtaskid : subtaskids){
			
			Task subtask = taskService.getTask(subtaskid);
			
			parentTaskImpl.removeSubTask(subtask);
			
		}	
		
		Iterator<WFActorBean> it1 = actors.iterator();
		while(it1.hasNext()){
			
			//为每个参与者创建子任务
			WFActorBean wfab = it1.next();
			// The parent must be an OpenTask, and each new sub-task is assigned to its actor
			// directly.
			Task subTask = ((OpenTask)parentTask).createSubTask();
			subTask.setAssignee(wfab.getActorId());
			
		}		
		
	}
	
	/**
	 * 删除所有子任务
	 * @param parentTask	任务
	 * @return
	 */
	public static void subtask_removeAll(Task parentTask){
		
		TaskService taskService = service.getTaskService();			

		TaskImpl parentTaskImpl = (TaskImpl)parentTask;
		
		//删除所有子任务
		ArrayList<String> subtaskids = subtask_getIds(parentTask.getId());
		
		// Sub-task ids come from subtask_getIds, so this needs the same open jBPM environment.
		for(String subtaskid : subtaskids){
			
			Task subtask = taskService.getTask(subtaskid);
			
			parentTaskImpl.removeSubTask(subtask);
			
		}	
		
	}
	
	/**
	 * 删除指定子任务
	 * @param parentTask	任务
	 * @param subtaskid 需要删除的子任务ID
	 * @return
	 */
	public static void subtask_remove(Task parentTask,String subtaskid){

		TaskService taskService = service.getTaskService();			
		
		TaskImpl parentTaskImpl = (TaskImpl)parentTask;
		
		Task subtask = taskService.getTask(subtaskid);
		
		// Detaches the sub-task without completing it, unlike subtask_complete.
		parentTaskImpl.removeSubTask(subtask);			
		
	}	
	
	/**
	 * 替换指定子任务中对应的分支主体，目前只处理人员到人员的替换，如多人替换，或替换其它角色类型待完善
	 * @param task	
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static void subtask_assign_replace(Task task,String oldactorid,String newactorid){
		
		// Only the assignee is compared and swapped; a task assigned to anyone else is left
		// unchanged.
		if(task.getAssignee().equals(oldactorid)){
			
			task.setAssignee(newactorid);
			
		}	
		
	}	
	
	/**
	 * 根据jpdl模板自动生成png文件
	 * @param jpdlPath
	 * @param jpdlName
	 */
	public static void makePNG(String jpdlPath,String jpdlName)
	{
		try{
			
			JpdlModel jpdlModel = new JpdlModel(jpdlPath + File.separator + jpdlName + ".jpdl.xml");
			JpdlModelDrawer drawer = new JpdlModelDrawer();
			// Reads name.jpdl.xml from the folder, draws it and writes name.png beside it; any
			// failure is only printed.
			ImageIO.write(drawer.draw(jpdlModel), 
			      "png", new File(jpdlPath + File.separator + jpdlName+ ".png"));
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	} 
	
}
