/*
 * Holds one loaded WQL definition and runs it against a database. The constructor reads the
 * definition lines into a target database name, I/O parameter declarations on the work package, a
 * list of temporary table names and a list of process lines. Callers then set parameters and
 * paging values, which are stored on the shared work package `wp`. They then call `process`,
 * `pageQuery` or `MainProcess`. `MainProcess` borrows a connection, creates the listed temporary
 * tables, hands the process lines to `Syntax.exec`, and copies the trace and error lists into the
 * package's `ResultBean`.
 */
package org.telnotro.core.wql.core.engine.object;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.base.BaseContext;
import org.telnotro.core.env.context.HttpContext;
import org.telnotro.core.util.uString;
import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.DataType;
import org.telnotro.core.wql.core.bean.ErrorBean;
import org.telnotro.core.wql.core.bean.ResultBean;
import org.telnotro.core.wql.core.bean.XLSTableRow;
import org.telnotro.core.wql.core.db.DBConnBean;
import org.telnotro.core.wql.core.db.DBConnection;
import org.telnotro.core.wql.core.engine.Syntax;

/**
 * Per-definition state lives in `wp`, so parameters, paging values, the connection and the result
 * of a run all share that one object; two runs on the same instance see each other's leftovers.
 */
public class WO implements Serializable, Cloneable {

	
	public ArrayList getProcesslist() {
		return processlist;
	}

	public void setProcesslist(ArrayList processlist) {
		this.processlist = processlist;
	}

	private static final long serialVersionUID = -4831486954013002791L;

	/**
	 * 日志类
	 */
	private static WDKLogger logger = new WDKLogger(WO.class.getName());

	private String code = "";

	private String dbname = "";
	
	private String dbtype = "";
	
	/**
	 * MySql master Hit write到主库  slave到从库
	 */
	private String hint_type = "";
	
	/**
	 * 工作包
	 */
	public WP wp;

	/**
	 * 存在临时表的列表
	 */
	private ArrayList tempTableList = new ArrayList();
	
	/**
	 * Process lines in definition order, already trimmed with `ctrim`; `Process` passes this exact
	 * list to `Syntax.exec`.
	 */
	private ArrayList processlist=new ArrayList();
	
	
	
	/** 
	 * 设置请求参数
	 * @param key 参数名
	 * @param value 值
	 * @return WO
	 */
	public WO addParam(String key, Object value) {
		// The four paging keys are matched case-insensitively and also copied into the dedicated
		// paging fields. The two page values must be `Integer` and the order keys `String`, or the
		// cast throws. Both order keys write the same field.
		if(StringUtils.equalsIgnoreCase("PAGE_PAGESTART", key)) {
			setPage_PageStart((Integer)value);
		} else if(StringUtils.equalsIgnoreCase("PAGE_PAGERECORDNUM", key)) {
			setPage_PageRecordNum((Integer)value);
		} else if(StringUtils.equalsIgnoreCase("SORT_ORDERBYFIELD", key)) {
			setPage_OrderByField((String)value);
		} else if(StringUtils.equalsIgnoreCase("ORDERBY", key)) {
			setPage_OrderByField((String)value);
		}
		// Every key, paging or not, still goes into the ordinary parameter table.
		setParam(key, value);
		return this;
	}
	/**
	 * 批量传递业务参数
	 * @param map 参数表
	 * @return WO
	 */
	public WO addParamMap(HashMap map){
		// Each map key must be a `String`, since it is cast before `addParam`; entries are applied
		// in the map's iteration order.
		Set keySet=map.keySet();//取所有的键
		Iterator it=keySet.iterator();
		while(it.hasNext()){
			String key=(String) it.next();
			Object value=map.get(key);
			this.addParam(key, value);
		}
		return this;
	}
	
	
	/**
	 * 执行主处理，失败时抛出异常
	 * @return 执行结果集对象
	 */
	public ResultBean process(){
		// Unlike calling `MainProcess` directly, a failed run is turned into an exception rather
		// than returned.
		ResultBean rb=MainProcess();
		if(!rb.isSuccess()){
			 // Each `ErrorBean` is written on its own line, so the exception message lists every
			 // error collected during the run.
			 StringBuffer sbuff = new StringBuffer();
             ArrayList errlist = rb.getInfoError();
             for (int i = 0; i < errlist.size(); i++) {
                 ErrorBean errBean = (ErrorBean) errlist.get(i);
                 sbuff.append(errBean.toString());
                 sbuff.append("\n");
             }
            throw new WDKException(sbuff.toString());
		}
		return rb;
	}
	/**
	 * 分页查询方法
	 * @param request 请求，需要包含page,rows,orderbyfield字段作为查询条件
	 * @return 分页结果
	 */
	public JSONObject pageQuery(HttpServletRequest request,String orderby){
		HttpContext hctx = new HttpContext(WDK.getUUID());
		hctx.setRequest(request);
		return pageQuery(hctx,orderby);
	}
	/**
	 * 分页查询方法
	 * @param ctx 上下文，需要包含page,rows,orderbyfield字段作为查询条件
	 * @return 分页结果
	 */
	public JSONObject pageQuery(BaseContext ctx,String orderby){
		// Without `rows` the size stays -99 and the start is 0. With `rows`=10 and `page`=3,
		// `nPageStart` is 2 and the query starts at record 20. `Integer.parseInt` throws on a
		// non-numeric value.
		int nPageRecordNum = -99;	//没有rows时不分页
		int nPageStart = 0;			//没有page时为第一页
		String strRows = ctx.getRows();
		String strPage = ctx.getPage();
		if(strRows!=null && !"".equals(strRows.trim())){
			nPageRecordNum = Integer.parseInt(strRows);
		}
		if(strPage!=null && !"".equals(strPage.trim())){
			nPageStart = Integer.parseInt(strPage)-1;
		}
		String orderbyfield = ctx.getOrderbyfield();
		// A non-blank `orderbyfield` from the context overrides the `orderby` argument.
		if(orderbyfield!=null && !"".equals(orderbyfield.trim())){
			orderby = orderbyfield;
		}
		// The start is passed as an absolute record offset, page index times page size, not as a
		// page number.
		return pageQuery2(nPageStart*nPageRecordNum, nPageRecordNum,orderby);
	}
	private JSONObject pageQuery2(int startrecord, int pagerecord, String orderby) {
		setPage_PageStart(startrecord);
		setPage_PageRecordNum(pagerecord);
		setPage_OrderByField(orderby);
		ResultBean rb=process();
		return rb.pageResult();
	}
	
	public JSONObject pageQuery(int pageStart, int pageEnd, String orderby) {
		setPage_PageStart(pageStart);
		// Here the arguments are record offsets, so `pageQuery(20, 30, f)` asks for 10 records
		// starting at offset 20.
		setPage_PageRecordNum(pageEnd-pageStart);
		setPage_OrderByField(orderby);
		ResultBean rb=process();
		return rb.pageResult();
	}
	
	/**
	 * wo对象初始化
	 */
	public void init(){
		// Delegates entirely to the work package.
		wp.init();
	}

	/**
	 * wo对象初始化
	 */
	public WO(String code,ArrayList<String> wqlcontent) throws Exception{
		// The database starts as `WQLCore.defalutDBName` and must exist in `WQLCore.dbMap`. A
		// later database section can replace it and is checked the same way.
		this.code = code;
		this.dbname = WQLCore.defalutDBName;
		this.wp = new WP();
		try{
			DBConnBean dbb = WQLCore.dbMap.get(dbname);
			if(null==dbb){
				throw new Exception("\u65e0\u6548\u7684\u6570\u636e\u5e93\u540d\uff1a"+dbname);
			}
			dbtype = dbb.getDbtype();

			// `cmd` holds the most recent bracketed section name. Content lines seen before any
			// header match no branch and are dropped.
			String cmd="";
			Iterator it = wqlcontent.iterator();
			while(it.hasNext()){
				String wql = (String) it.next();
				wql = uString.ltrim(wql);
				wql = uString.rtrim(wql);
				// Lines are trimmed on both sides first, so indented comment markers are skipped
				// too.
				if("".equals(wql) || wql.startsWith("--") || wql.startsWith("#") || wql.startsWith("//")){
					continue; //空行、注释行都不加载
				}
				if(wql.startsWith("[")){
					// The section name is the text between the first `[` and the first `]`. A
					// header with no `]` throws here and is reported as a syntax failure.
					cmd = wql.substring(wql.indexOf("[")+1,wql.indexOf("]"));
					continue;
				}
				if("\u6570\u636e\u5e93".equals(cmd)){
					dbname = wql;
					dbb = WQLCore.dbMap.get(dbname);
					if(null==dbb){
						throw new Exception("\u65e0\u6548\u7684\u6570\u636e\u5e93\u540d\uff1a"+dbname);
					}
					dbtype = dbb.getDbtype();
					continue;
				}
				// Two section names both feed `wp.initIOParam`, so declarations from either end up
				// in the same parameter setup.
				if("IO\u5b9a\u4e49".equals(cmd) || "\u4e34\u65f6\u53d8\u91cf".equals(cmd)){
					wql = uString.ctrim(wql);
					this.wp.initIOParam(wql);
					continue;
				}
				if("\u4e34\u65f6\u8868".equals(cmd)){
					tempTableList.add(wql);
					continue;
				}
				if("\u4e1a\u52a1\u8fc7\u7a0b".equals(cmd)){
					processlist.add(uString.ctrim(wql));//业务过程
					continue;
				}
			}
		}catch(Exception e){
			// Any failure, including an unknown database name, is logged and rethrown wrapped with
			// the definition code so the caller can tell which `.wql` file broke.
			e.printStackTrace();
			logger.errorWithNoException("WQL\u52a0\u8f7d\u5931\u8d25\uff1a"+e.toString());
			throw new Exception("\u8bf7\u68c0\u67e5WQL\u6587\u4ef6\u3010"+code+".wql\u3011\u7684\u8bed\u6cd5\u89c4\u8303!",e);
		}
	}
	
	/**
	 * 进行主处理
	 *
	 * @return ResultBean 执行结果集对象
	 */
	public ResultBean MainProcess() {
		// The connection is taken per run from the pool named by `dbname` and stored on `wp`,
		// where `Syntax` and `CreateTempTable` read it.
		Connection conn= DBConnection.getConnection(dbname);
		logger.debug(code + "\u6267\u884c\u5f00\u59cb");
		logger.debug(wp.toString());
		
		wp.conn = conn; //赋予业务过程使用的数据库连接
		// Locking on the connection serialises runs that share the same connection object.
		synchronized (wp.conn) {
			try{
				// Process lines only run when temporary table creation reports success.
				wp._success = CreateTempTable(); //创建临时表
				if (wp._success) {
					wp._success = Process(); // 处理过程
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// An exception is recorded as a `QUERROR` entry in the error list, so `process`
				// will report it in its message.
				wp.InfoError = new ErrorBean();
				wp.InfoError.setCode("QUERROR");
				wp.InfoError.setDescription(ex.toString());
				wp.ALInfoError.add(wp.InfoError);
				wp._success = false;
			}finally {
				if (wp._success) {
					logger.debug(code + "\u6267\u884c\u6210\u529f");
					wp.rb.setSucess(1);
				} else {
					logger.warn(code + "\u6267\u884c\u5931\u8d25");
					wp.rb.setSucess(0);
				}
				// The connection is freed before the result is assembled, whatever the outcome.
				// Because the `return` sits in `finally`, the result bean is returned even when an
				// exception was caught.
				DBConnection.freeConnection(wp.conn,dbname);
				wp.rb.setInfoDump(wp.ALInfoDump);
				wp.rb.setInfoError(wp.ALInfoError);
				wp.rb.setInfoTrace(wp.ALInfoTrace);
				return wp.rb;
			}
		}
	}
	
	/**
	 * 创建临时表
	 *
	 * @return boolean 表示执行成功
	 */
	private boolean CreateTempTable() {
		// `wp.sSQL` is cleared once before the loop and rebuilt per table for the three handled
		// database types.
		wp._state = true;
		wp.sSQL = "";
		logger.debug("------------\u5f00\u59cb\u6267\u884c\t\u521b\u5efa\u4e34\u65f6\u8868  ------------");
		Iterator it = tempTableList.iterator();
		while(it.hasNext()){
			String tempTableName = (String) it.next();
			//检查临时表名在数据字典中是否有定义
			ArrayList rows = WQLCore.tempTableMap.get(tempTableName.toUpperCase());
			if( rows==null ){
				logger.errorWithNoException("\u4e34\u65f6\u8868["+tempTableName.toUpperCase()+"]\u672a\u627e\u5230\u6570\u636e\u5b57\u5178\u5b9a\u4e49");
				continue;
			}
			//按数据库类型拼建表语句
			if(DataType.MYSQL.equals(dbtype)){
				String pkstr = new String();
				// Each column adds `name type,` and the trailing comma is cut below. With columns
				// `A`(pk) and `B`, the text becomes `... (A t1,B t2,PRIMARY KEY (A) )`.
				wp.sSQL = "CREATE TEMPORARY TABLE IF NOT EXISTS " + tempTableName + " (";
				for(int i=0;i<rows.size();i++){
					XLSTableRow xtr = (XLSTableRow) rows.get(i);
					//把PK栏为pk的enname放进数组，用于创建临时表的主键字段
					if("pk".equalsIgnoreCase(xtr.getParam())){
						pkstr += xtr.getEnname()+",";
					}
					wp.sSQL += xtr.getEnname() + " ";
					//如果是大类型建立自定义的
					if(-1 != xtr.getType().indexOf("U_")){
						wp.sSQL += DataType.getFieldValue(dbtype,xtr.getType());
					}else{
						wp.sSQL += DataType.getFieldValue(dbtype,xtr.getType());
					}
					wp.sSQL +=  "," ;
				}
				// Removes the last character, the comma after the final column; with no columns
				// this cuts the `(` instead.
				wp.sSQL = wp.sSQL.substring(0,wp.sSQL.length() - 1);
				//如果有主键
				if(pkstr.length()>0){
					pkstr = pkstr.substring(0,pkstr.length()-1);
					//创建主键
					wp.sSQL += ",PRIMARY KEY (" + pkstr + ")";
				}
				wp.sSQL += " )" ;
			}else if(DataType.ORACLE.equals(dbtype)){
				String pkstr = new String();
				wp.sSQL = "CREATE GLOBAL TEMPORARY TABLE " + tempTableName + " (";
				for(int i=0;i<rows.size();i++){
					XLSTableRow xtr = (XLSTableRow) rows.get(i);
					//把PK栏为pk的enname放进数组，用于创建临时表的主键字段
					if("pk".equalsIgnoreCase(xtr.getParam())){
						pkstr += xtr.getEnname()+",";
					}
					wp.sSQL += xtr.getEnname() + " ";
					//如果是大类型建立自定义的
					if(-1 != xtr.getType().indexOf("U_")){
						wp.sSQL += DataType.getFieldValue(dbtype,xtr.getType());
					}else{
						wp.sSQL += DataType.getFieldValue(dbtype,xtr.getType());
					}
					wp.sSQL +=  "," ;
				}
				wp.sSQL = wp.sSQL.substring(0,wp.sSQL.length() - 1);
				//如果有主键
				if(pkstr.length()>0){
					pkstr = pkstr.substring(0,pkstr.length()-1);
					//创建主键
					wp.sSQL += ",PRIMARY KEY (" + pkstr + ")";
				}
				// Oracle temporary tables keep their rows across commits, so later process
				// statements in the same session can still read them.
				wp.sSQL += " ) ON COMMIT PRESERVE ROWS" ;
			}else if(DataType.DB2.equals(dbtype)){
				String pkstr = new String();
				wp.sSQL = "DECLARE GLOBAL TEMPORARY TABLE  " + tempTableName + " (";
				for(int i=0;i<rows.size();i++){
					XLSTableRow xtr = (XLSTableRow) rows.get(i);
					//把PK栏为pk的enname放进数组，用于创建临时表的主键字段
					if("pk".equalsIgnoreCase(xtr.getParam())){
						pkstr += xtr.getEnname()+",";
					}
					wp.sSQL += xtr.getEnname() + " ";
					//如果是大类型建立自定义的
					if(-1 != xtr.getType().indexOf("U_")){
						wp.sSQL += DataType.getFieldValue(dbtype,xtr.getType());
					}else{
						wp.sSQL += DataType.getFieldValue(dbtype,xtr.getType());
					}
					wp.sSQL +=  "," ;
				}
				wp.sSQL = wp.sSQL.substring(0,wp.sSQL.length() - 1);
				//如果有主键
				if(pkstr.length()>0){
					pkstr = pkstr.substring(0,pkstr.length()-1);
					//创建主键
					wp.sSQL += ",PRIMARY KEY (" + pkstr + ")";
				}
				// DB2 declares the table session-scoped with `WITH REPLACE`, which replaces an
				// existing declaration of the same name.
				wp.sSQL += " )  on commit preserve rows WITH REPLACE";
			}else if(DataType.MSSQL.equals(dbtype)){
			
			}
			logger.debug("\u6570\u636e\u5e93\u521b\u5efa\u4e34\u65f6\u8868:\n"+wp.sSQL);
			try{
				// SQL Server uses a plain `Statement`; the other types go through `wp.st` as a
				// prepared statement.
				if (null != wp.sSQL && !"".equals(wp.sSQL)) {
					if(DataType.MSSQL.equals(dbtype)) {
						Statement st = wp.conn.createStatement();
						st.execute(wp.sSQL);
					} else {
						wp.st = wp.conn.prepareStatement(wp.sSQL);
						wp.st.execute();
					}
				}
			}catch (Exception ex) {
				// A failed create only sets `wp._state`; the loop continues with the next table.
				wp._state = false;
			}finally{
				try {
					// Under the Spring pool type the statement is left open and `wp.st` is not
					// reset.
					if(DBConnection.currpooltype != DBConnection.DBPOOLTYPE_SPRING){
						if (null != wp.st) {
							wp.st.close();
						}
						wp.st = null;						
					}
				} catch (SQLException e1) {
					logger.errorWithNoException("\u5173\u95edst,rs\u51fa\u9519"+e1.toString());
				}
			}
		}
		logger.debug("------------\u7ed3\u675f\u6267\u884c\t\u521b\u5efa\u4e34\u65f6\u8868  ------------");
		return true;
	}
	
	/**
	 * 业务过程处理
	 *
	 * @return boolean 表示执行成功
	 */
	private boolean Process(){
		wp._state = true;
		logger.debug("------------\u5f00\u59cb\u6267\u884c\t\u4e1a\u52a1\u4e3b\u8fc7\u7a0b  ------------");
		Syntax syntax = new Syntax();
		// `Syntax.exec` receives this object itself, so it can reach `wp`, `dbtype` and the hint
		// through the getters below.
		wp._state = syntax.exec(this,processlist);
		logger.debug("------------\u7ed3\u675f\u6267\u884c\t\u4e1a\u52a1\u4e3b\u8fc7\u7a0b  ------------");
		return wp._state;
	}

	//------------------------------------------------------------------------------
    //
    // 提供wo给外部其它工具获取信息的方法
    //
    //------------------------------------------------------------------------------
	public String getDbtype() {
		return dbtype;
	}
	public String getDbname() {
		return dbname;
	}
	public String getCode() {
		return code;
	}
	/**
	 * Valid only after a run, because it reads the count that the process lines leave on `wp`.
	 */
	public int getRowCount(){
		return wp.IRowsCount;
	}
	public ResultBean getResultBean(){
		return wp.rb;
	}
	
	//------------------------------------------------------------------------------
    //
    // 设定输入工作包参数的后续方法（可写可无）
    //
    //------------------------------------------------------------------------------
	
	/**
	 * 设定进入主要处理流程的参数
	 *
	 * @param name 参数名
	 * @param value 值
	 * @return WO
	 */
	public WO setParam(String name, Object value){
		wp.setParam(name, value);
		return this;
	}
	
	/**
	 * 设定分页查询起始位置
	 *
	 * @param nPageStart 起始位置
	 * @return WO
	 */
	public WO setPage_PageStart(int nPageStart){
		wp.PAGE_PAGESTART = nPageStart;
		return this;
	}
	
	/**
	 * 设定分页查询每页记录数量
	 *
	 * @param nPageRecordNum 每页记录数量
	 * @return WO
	 */
	public WO setPage_PageRecordNum(int nPageRecordNum){
		wp.PAGE_PAGERECORDNUM = nPageRecordNum;
		return this;
	}
	
	/**
	 * 设定分页结果排序方式
	 *
	 * @param sOrderByField 排序字段
	 * @return WO
	 */
	public WO setPage_OrderByField(String sOrderByField){
		wp.SORT_ORDERBYFIELD = sOrderByField;
		return this;
	}
	public void setHintMaster() {
		// The hint text is only stored here; `isHint` reports whether either setter was called,
		// since the field starts empty.
		this.hint_type = "/!TDDL:MASTER*/";
	}
	public void setHintSlave() {
		this.hint_type = "/!TDDL:SLAVE*/";
	}
	public String getHint(){
		return this.hint_type;
	}
	public boolean isHint() {
		if(this.hint_type==null || "".equals(this.hint_type)) return false;
		return true;
	}
	
}
