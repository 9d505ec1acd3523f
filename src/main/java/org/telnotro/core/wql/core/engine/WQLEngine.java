/*
 * Fills the shared registries in WQLCore from spreadsheet data already parsed into JSON and from
 * WDK properties: code models, a table index, type mappings, table column definitions, database
 * connections, loaded WQL code and preloaded table rows. The spreadsheet readers take an array of
 * workbooks, each with a name and sheets of rows keyed col0, col1 and so on. loadTables asks the
 * table index, through getTableBean, whether a table is a template, and the names it returns are
 * what loadWQLObject reads back from tableMap. loadBufferData relies on the buffer flags set by
 * loadTableIndex.
 */
package org.telnotro.core.wql.core.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uString;
import org.telnotro.core.wql.WQL;
import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.DataType;
import org.telnotro.core.wql.core.bean.DataTypeBean;
import org.telnotro.core.wql.core.bean.TableBean;
import org.telnotro.core.wql.core.bean.WQLModule;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.core.wql.core.bean.XLSTableRow;
import org.telnotro.core.wql.core.db.DBConnBean;
import org.telnotro.core.wql.core.engine.object.WO;

public class WQLEngine {

	public static WDKLogger logger = new WDKLogger(WQLEngine.class.getName());
	
	/**
	 * 根据列表生成的内建WQLObject
	 * 
	 * @param tbnames
	 * @return
	 */
	public static boolean loadWQLObject(ArrayList<String> tbnames){
		
		Iterator<String> it = tbnames.iterator();
		while(it.hasNext()){
			String tbname = it.next();
			
			// A name missing from tableMap gives null, which goes into WQLObject unchanged; a
			// repeated name replaces the earlier object.
			ArrayList<XLSTableRow> cols = WQLCore.tableMap.get(tbname);
			
			WQLObject wo = new WQLObject(tbname,cols);
			WQLCore.wqlobjectMap.put(tbname, wo);
			
			logger.info("【WQL】-【WQLObject】：生成数据模型：" + tbname);			
		}
		
		return true;
	}
	
	/**
	 * 读取代码模型
	 * 
	 * @param jxlss
	 * @param nSheet
	 * @return
	 */
	public static boolean loadModule(
				JSONArray jxlss,
				int nSheet
			){
		boolean isSuccess = true;
		
		String name = "";
		String line = "";
		
		try{
			for(int i=0;i<jxlss.size();i++){
				JSONObject jxls = jxlss.getJSONObject(i);
				JSONArray jsheets = jxls.getJSONArray("sheets");
				name = jxls.getString("name");
				
				JSONObject jsheet = jsheets.getJSONObject(nSheet);
				JSONArray jrows = jsheet.getJSONArray("rows");
				// Starting at row 3 skips the sheet's first three header rows; the other sheet
				// readers here do the same.
				for (int nRow=3;nRow<jrows.size();nRow++) {
					JSONObject jrow = jrows.getJSONObject(nRow);
					
					// name and line keep the last workbook and row touched, so the catch block can
					// log where parsing stopped.
					line = jrow.toString();
					
					String col1 = jrow.getString("col1");
					String col2 = jrow.getString("col2");
					String col3 = jrow.getString("col3");
					String col4 = jrow.getString("col4");
					String col5 = jrow.getString("col5");
					String col6 = jrow.getString("col6");
					String col7 = jrow.getString("col7");
					String col8 = jrow.getString("col8");
					String col9 = jrow.getString("col9");
					
					// Rows with an empty code are skipped. The map key is the code upper-cased,
					// while the bean keeps the original text, and a repeated code replaces the
					// earlier model.
					if(!"".equals(col1)){
						WQLModule mb = new WQLModule();
						
						mb.setModulecode(col1);
						mb.setModulename(col2);
						mb.setDatatype(col3);
						mb.setDatasource(col4);
						mb.setValuefield(col5);
						mb.setNamefield(col6);
						mb.setFilter(col7);
						mb.setOrderby(col8);
						mb.setUsecache(col9);
						
						WQLCore.moduleMap.put(col1.toUpperCase(), mb);
						
						logger.info("【WQL】-【WQLEngine】：加载代码模型：" + col1 + "，数据源类型：" + col3);
					}
				}
			}
			
			logger.debug("【WQL】-【WQLEngine】：代码模型数据加载成功");
			
		}catch(Exception e){
			logger.debug("文件名：" + name);
			logger.debug("行内容：" + line);
			logger.debug(jxlss.toString());
			e.printStackTrace();
			
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * 读取表索引
	 * 
	 * @param jxlss
	 * @param nSheet
	 * @return
	 */
	public static boolean loadTableIndex(
			JSONArray jxlss,
			int nSheet
	){
		// No exception is caught here, so a malformed row propagates to the caller; otherwise the
		// result is always true.
		boolean isSuccess = true;
		
		for(int i=0;i<jxlss.size();i++){
			JSONObject jxls = jxlss.getJSONObject(i);
			JSONArray jsheets = jxls.getJSONArray("sheets");
			
			JSONObject jsheet = jsheets.getJSONObject(nSheet);
			JSONArray jrows = jsheet.getJSONArray("rows");
			for (int nRow=3;nRow<jrows.size();nRow++) {
				JSONObject jrow = jrows.getJSONObject(nRow);
				
				String col1 = jrow.getString("col1");
				String col2 = jrow.getString("col2");
				String col3 = jrow.getString("col3");
				String col4 = jrow.getString("col4");
				String col5 = jrow.getString("col5");
				String col6 = jrow.getString("col6");
				
				TableBean tb = new TableBean();
				tb.setModulename(col1);
				tb.setTablename(col2);
				tb.setCnname(col3);
				// Only the exact text "1" turns the flag on; "Y" or "true" leave it false, unlike
				// the ignore column in loadTables.
				if("1".equals(col4)){
					tb.setBuffer(true);
				}else{
					tb.setBuffer(false);
				}
				
				if("1".equals(col5)){
					tb.setTemplate(true);
				}else{
					tb.setTemplate(false);
				}
				tb.setRemark(col6);
				
				// Entries are appended, not keyed, so a repeated table name adds a second entry
				// and getTableBean finds the first.
				WQLCore.tableIndex.add(tb);
			}
		}
		
		logger.debug("【WQL】-【WQLEngine】：表索引加载成功");
		return isSuccess;
	}
	
	/**
	 * 读取数据类型对应表
	 * 
	 * @param jxls
	 * @param nSheet
	 * @return
	 */
	public static boolean loadDBType(
			JSONObject jxls,
			int nSheet
		){
		
		// A missing or empty workbook counts as success with no types loaded.
		if(jxls == null || jxls.size() == 0){
			return true;
		}
		
		JSONArray jsheets = jxls.getJSONArray("sheets");
		JSONObject jsheet = jsheets.getJSONObject(nSheet);
		JSONArray jrows = jsheet.getJSONArray("rows");
		
		for (int nRow=3;nRow<jrows.size();nRow++) {
			JSONObject jrow = jrows.getJSONObject(nRow);
			
			String col1 = jrow.getString("col1");
			String col2 = jrow.getString("col2");
			String col3 = jrow.getString("col3");
			String col4 = jrow.getString("col4");
			String col5 = jrow.getString("col5");
			String col6 = jrow.getString("col6");
			
			DataTypeBean dtb = new DataTypeBean();
			
			dtb.setDesc(col6);
			dtb.setFieldName(col1);
			
			// The type is classified from the col2 text by prefix: VARCHAR(20) gives string,
			// NUMBER(10,0) gives integer because it ends in ",0)", NUMBER(10,2) gives number, TEXT
			// gives clob and IMAGE gives blob; any other spelling leaves the field type unset.
			if(col2.startsWith("VARCHAR") || col2.startsWith("CHAR")){
				dtb.setFieldType(DataType._STRING);
			}else if(col2.startsWith("NUMBER") || col2.startsWith("NUMERIC")){
				if(col2.endsWith(",0)")){
					dtb.setFieldType(DataType._INTEGER);
				}else{
					dtb.setFieldType(DataType._NUMBER);
				}
				
			}else if(col2.startsWith("TEXT")){//mssql
				dtb.setFieldType(DataType._CLOB);
			}else if(col2.startsWith("IMAGE")){ //mssql
				dtb.setFieldType(DataType._BLOB);
			}
			
			// Columns 2 to 5 hold the same type spelled for each database, all stored upper-cased.
			dtb.setFieldValue(DataType.MSSQL, col2.toUpperCase());
			dtb.setFieldValue(DataType.ORACLE, col3.toUpperCase());
			dtb.setFieldValue(DataType.DB2, col4.toUpperCase());
			dtb.setFieldValue(DataType.MYSQL, col5.toUpperCase());
			
			DataType.dataMap.put(col1.toUpperCase(), dtb);
		}
		
		logger.debug("【WQL】-【WQLEngine】：加载统一约定的数据类型");
		return true;
	}
	
	
	
	/**
	 * 加载表定义信息
	 * 
	 * @param jxlss
	 * @param nSheet
	 * @return 返回系统中存在的表列表，出错时返回null
	 */
	public static ArrayList<String> loadTables(
			JSONArray jxlss,
			int nSheet
			){
		boolean isSuccess = true;
		String name = "";
		String line = "";
		
		ArrayList<String> tbnames = new ArrayList<String>();
		
		try{
			for(int i=0;i<jxlss.size();i++){
				JSONObject jxls = jxlss.getJSONObject(i);
				JSONArray jsheets = jxls.getJSONArray("sheets");
				
				boolean isNew = false;
				
				name = jxls.getString("name");
				
				// Every sheet from nSheet onward is read, and one sheet can hold several tables
				// separated by blank rows.
				for(int j=nSheet;j<jsheets.size();j++){
					JSONObject jsheet = jsheets.getJSONObject(j);
					JSONArray jrows = jsheet.getJSONArray("rows");
					
					String tbname = "";
					ArrayList<XLSTableRow> rows = new ArrayList<XLSTableRow>();
					
					for (int nRow=0;nRow<jrows.size();nRow++) {
						JSONObject jrow = jrows.getJSONObject(nRow);
						
						line = jrow.toString();
						
						String col0 = jrow.getString("col0");
						String col1 = jrow.getString("col1");
						String col2 = jrow.getString("col2");
						String col3 = jrow.getString("col3");
						String col4 = jrow.getString("col4");
						String col5 = jrow.getString("col5");
						String col6 = jrow.getString("col6");
						String col7 = jrow.getString("col7");
						String col8 = jrow.getString("col8");
						String col9 = jrow.getString("col9");
						String col10 = jrow.getString("col10");
						String col11 = jrow.optString("col11");
						
						// Row 0 of each sheet always starts a table, whatever state the previous
						// sheet left.
						if(nRow == 0){
							isNew = true;
						}
						
						//新表开始，跳过其后的表头行
						if(isNew){
							
							isNew = false;
							// A title row gives the table name from the text between 【 and 】; the
							// extra increment skips the header row that follows it. Example: row 0
							// is the 【T_USER】 title, row 1 is skipped, and column rows start at
							// row 2.
							nRow++;
							rows = new ArrayList<XLSTableRow>();
							tbname = uString.between(col0, "【", "】").toUpperCase();
							
						}else{
							
							//判断表是否结束
							if("".equals(col0) && "".equals(col1)){
								
								isNew = true;
								// getTableBean never returns null, so a table absent from the
								// index is still loaded unless its bean says it is a template.
								TableBean tb = getTableBean(tbname);
								
								if(tb != null && tbname != null && !"".equals(tbname.trim())
										&& rows.size()>0){
									
									// Only non-template tables go into tableMap and the returned
									// list; templates go into tempTableMap alone, so loadWQLObject
									// builds nothing for them.
									if(!tb.isTemplate()){
										addTableToMap(tbname, rows);
										tbnames.add(tbname);
										logger.info("【WQL】-【WQLEngine】：加载表：" + name + "(Sheet" + j + ") " + tbname + "  len=" + rows.size());
									}else{
										WQLCore.tempTableMap.put(tbname, rows);
										logger.info("【WQL】-【WQLEngine】：加载临时表：" + name + "(Sheet" + j + ") " + tbname + "  len=" + rows.size());
									}
								}
							}else{
								
								// optString is used because col11 may be absent, in which case it
								// gives an empty string; "1" or "Y" in any case leaves the column
								// out of the definition.
								if("1".equals(col11) || "Y".equalsIgnoreCase(col11)){
									//忽略的字段
								}else{
									
									XLSTableRow xtr = new XLSTableRow();
									
									xtr.setNo(col0);
									xtr.setCnname(col1);
									xtr.setEnname(col2);
									xtr.setParam(col3);
									xtr.setType(col4);
									xtr.setLen(col5);
									xtr.setIsnull(col6);
									xtr.setDefaultvalue(col7);
									xtr.setDesc(col8);
									xtr.setStatus(col9);
									xtr.setModule(col10);
									
									rows.add(xtr);
								}
							}
						}
					}
					
					//加载完成后，如果最后一个表没有以空行结束（未保存），则保存
					TableBean tb = getTableBean(tbname);
					if(!isNew && tb != null && tbname != null && !"".equals(tbname.trim())
							&& rows.size()>0){
						if(!tb.isTemplate()){
							addTableToMap(tbname, rows);
							tbnames.add(tbname);
							logger.info("【WQL】-【WQLEngine】：加载表：" + name + "(Sheet" + j + ") " + tbname + "  len=" + rows.size());
						}else{
							WQLCore.tempTableMap.put(tbname, rows);
							logger.info("【WQL】-【WQLEngine】：加载临时表：" + name + "(Sheet" + j + ") " + tbname + "  len=" + rows.size());
						}
					}
				}
			}
			
		}catch(Exception e){
			logger.debug("读取table定义出错：" + e.getMessage());
			logger.debug("文件名：" + name);
			logger.debug("行内容：" + line);
			// On any error the caller gets null and the names gathered so far are dropped, though
			// tables already put into the maps remain.
			tbnames = null;
		}
		
		return tbnames;
	}
	
	/**
	 * 给TABLE定义添加表名
	 * 
	 * @param tbname
	 */
	private static void addTableToMap(String tbname, ArrayList<XLSTableRow> cols){
		
		WQLCore.tableMap.put(tbname, cols);
		
		String tableReg = WQLCore.tableReg;
		if(tableReg!=null && !"".equals(tableReg)){
			// The pattern grows by alternation: adding T_A and then T_B gives "(?i)T_A|(?i)T_B",
			// recompiled after each table, with each name inserted as it stands.
			tableReg += "|(?i)" + tbname;
		}else{
			tableReg = "(?i)" + tbname;
		}
		WQLCore.tableReg = tableReg;
		
		WQLCore.tableRegPattern = Pattern.compile(WQLCore.tableReg);
	}
	
	/**
	 * 按表名从表索引中查找，找不到时新建一张表
	 * 
	 * @return
	 */
	private static TableBean getTableBean(String tbname){
		
		TableBean tb = null;
		Iterator<TableBean> it = WQLCore.tableIndex.iterator();
		while(it.hasNext()){
			TableBean tbtmp = it.next();
			// The match is exact and case-sensitive, and loadTables passes upper-cased names, so
			// index entries must use the same case to be found.
			if(tbtmp.getTablename().equals(tbname)){
				tb = tbtmp;
				break;
			}
		}
		
		if(tb==null){
			// The new bean is not added to tableIndex; it exists only so callers need no null
			// check.
			tb = new TableBean();
			tb.setTablename(tbname);
		}
		
		return tb;
	}
	
	
	/**
	 * 读取配置文件
	 * 
	 * @return
	 */
	public static boolean loadWQLProperties(){
		
		//读取数据库名称
		WQLCore.defalutDBName = WDK.getProperties("db.defalut");

		//读取WQL代码描述根路径
		WQLCore.ROOT = WDK.getProperties("db.wqlroot");
		// Without db.wqlroot the method returns false before reading any connection, although
		// defalutDBName has already been set.
		if(WQLCore.ROOT == null || "".equals(WQLCore.ROOT.trim())){
			return false;
		}
		// Dots become slashes, so a root of "app.wql" becomes "app/wql".
		WQLCore.ROOT = WQLCore.ROOT.replaceAll("[.]", "/");
		
		Iterator<String> it = WDKCore.Prop_WDK.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			String value = WDKCore.Prop_WDK.get(key);
			
			// Only keys with at least three dot-separated parts and a "db." prefix in any case are
			// used; for db.main.url the url goes to the dbMap entry "main", and parts after the
			// third are ignored.
			if(!"".equals(key) && -1 != key.indexOf(".")){
				String arr[] = key.split("[.]");
				if(arr.length>=3){
					if(key.toLowerCase().startsWith("db.")){
						
						String sname = key.split("[.]")[1];
						String satt = key.split("[.]")[2];
						
						// Keys under the err name never create a connection entry.
						if("err".equals(sname.toLowerCase())){
							continue;
						}
						
						//配置项格式：db.<连接名>.<属性>
						DBConnBean dbb = WQLCore.dbMap.get(sname);
						if(dbb == null){
							dbb = new DBConnBean();
						}
						
						// Attribute names are compared in lower case exactly; an unknown attribute
						// still creates and stores an empty bean for that name.
						if("driver".equals(satt)){
							dbb.setDrivers(value);
						}else if("url".equals(satt)){
							dbb.setUrl(value);
						}else if("user".equals(satt)){
							dbb.setUser(value);
						}else if("password".equals(satt)){
							dbb.setPassword(value);
						}else if("maxconn".equals(satt)){
							dbb.setMaxconn(value);
						}else if("dbtype".equals(satt)){
							dbb.setDbtype(value.toUpperCase());
						}
						
						WQLCore.dbMap.put(sname, dbb);
					}
				}
			}
		}
		
		return true;
	}
	
	
	/**
	 * 加载代码到wo
	 * 
	 * @param wqlcode
	 * @param wqlcontent
	 * @throws Exception
	 */
	public static void readWQL(String wqlcode,ArrayList<String> wqlcontent) throws Exception {
		
		// Upper-casing the code makes the registry key independent of the case in which it was
		// given.
		wqlcode = wqlcode.toUpperCase();
		
		WO wo = new WO(wqlcode,wqlcontent);
		
		WQLCore.addWO(wqlcode, wo);
	}
	
	
	/**
	 * 预加载数据表至内存中
	 * 
	 * @return
	 */
	public static boolean loadBufferData(){
		
		boolean isSuccess = true;
		
		// Clearing first drops rows of tables that are no longer flagged for buffering before the
		// reload.
		WQLCore.bufferData.clear();
		
		Iterator<TableBean> it = WQLCore.tableIndex.iterator();
		while(it.hasNext()){
			TableBean tb = it.next();
			
			if(tb.isBuffer()){
				String tbname = tb.getTablename();
				String sql = "SELECT * FROM " + tbname;
				
				// Each flagged table is read whole by running the QWDKSY9999 code with the SQL
				// passed as a parameter, and only its first result set is kept, stored under the
				// lower-cased table name.
				JSONArray jrows = WQL.getWO("QWDKSY9999")
									.addParam("flag", "1")
									.addParam("sql", sql)
									.process()
									.getResultJSONArray(0);
				WQLCore.bufferData.put(tbname.toLowerCase(), jrows);
			}
		}
		
		return isSuccess;
	}
}
