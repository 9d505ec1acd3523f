/*
 * Loads WQL query files and spreadsheet table definitions from the classpath into public static
 * maps, then hands them to WQLEngine in a fixed order. init empties the maps, loads the WQL
 * properties and, only if that succeeds, calls loadWQL. loadWQL reads encoded ".x" table data and
 * plain .xls workbooks into JSON arrays and merges them so a plain workbook replaces an encoded
 * one of the same name. It then reads every .wql and Base64-encoded .q file line by line into
 * wqlMap and WQLEngine.readWQL, and finally initLoad builds modules, table index, DB types, tables
 * and objects from the merged workbooks. WO templates are registered with addWO and handed out as
 * copies by newWO.
 */
package org.telnotro.core.wql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.Resource;
import org.springframework.util.ClassUtils;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uBase64;
import org.telnotro.core.util.uFile;
import org.telnotro.core.wql.core.bean.TableBean;
import org.telnotro.core.wql.core.bean.WQLModule;
import org.telnotro.core.wql.core.bean.WQLModuleBean;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.core.wql.core.bean.XLSTableRow;
import org.telnotro.core.wql.core.db.DBConnBean;
import org.telnotro.core.wql.core.engine.WQLEngine;
import org.telnotro.core.wql.core.engine.object.WO;

public class WQLCore
{
	public static WDKLogger logger = new WDKLogger(WQLCore.class.getName());
	
	/**
	 * Starts the framework and runs query object QTEST001 with scalar and array parameters.
	 */
	public static void main(String[] args)
	{
		WDK.startup();
		String count = "4";
		String count2= "2";
		String[] ids = new String[]{"aaa","bbb","ccc","ddd"};
		String[] names = new String[]{"小于","小张"};
		WQL.getWO("QTEST001")
			.addParam("flag", "1")
			.addParam("count", count)
			.addParam("count2", count2)
			.addParam("ids", ids)
			.addParam("names", names)
			.process();
	}
	
	public static String ROOT = "wql";
	/**
	 * Maps a query code (file name before its extension) to the file's raw lines; a later file
	 * with the same code replaces the earlier entry.
	 */
	public static HashMap<String,ArrayList<String>> wqlMap = new HashMap<String,ArrayList<String>>();
	public static HashMap<String,WQLObject> wqlobjectMap = new HashMap<String,WQLObject>();
	public static HashMap<String,ArrayList<XLSTableRow>> tableMap = new HashMap<String,ArrayList<XLSTableRow>>();;
	public static String tableReg = "";
	public static Pattern tableRegPattern;

	public static HashMap<String,ArrayList<XLSTableRow>> tempTableMap = new HashMap<String,ArrayList<XLSTableRow>>();
	public static HashMap<String,WQLModule> moduleMap = new HashMap<String,WQLModule>();
	public static ArrayList<TableBean> tableIndex = new ArrayList<TableBean>();

	public static HashMap<String,JSONArray> bufferData = new HashMap<String,JSONArray>();
	public static HashMap<String,ArrayList<WQLModuleBean>> bufferModuleData = new HashMap<String,ArrayList<WQLModuleBean>>();
	public static String defalutDBName = "WDK";
	public static HashMap<String,DBConnBean> dbMap = new HashMap<String,DBConnBean>();
	
	//WO模板（newWO 返回其副本）
	private static HashMap<String,WO> WO_MAP = new HashMap<String,WO>();
	
	/**
	 * Returns a copy of the registered template made by WDK.cloneObject, so callers can change it
	 * without touching the template. If cloning throws, the trace is printed and null is returned;
	 * an unknown code passes null to cloneObject.
	 */
	public static WO newWO(String code)
	{
		WO _wo = WO_MAP.get(code);
		WO wo = null;
		try{
			wo = (WO)WDK.cloneObject(_wo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wo;
	}
	
	public static void addWO(String code,WO wo)
	{
		// A second registration under the same code replaces the first template.
		WO_MAP.put(code, wo);
	}
	
	public static boolean init()
			throws Exception
	{
		// Each map is emptied in place, or recreated if null, so a repeated init starts from
		// nothing before any file is read.
		boolean isSuccess = false;
		
		if(wqlMap != null)
		{
			wqlMap.clear();
		}else{
			wqlMap = new HashMap<>();
		}
		
		if(tableMap != null)
		{
			tableMap.clear();
		}else{
			tableMap = new HashMap<>();
		}
		
		if(wqlobjectMap != null)
		{
			wqlobjectMap.clear();
		}else{
			wqlobjectMap = new HashMap<String,WQLObject>();
		}
		
		if(tempTableMap != null)
		{
			tempTableMap.clear();
		}else{
			tempTableMap = new HashMap<>();
		}
		
		if(tableIndex != null)
		{
			tableIndex.clear();
		}else{
			tableIndex = new ArrayList<TableBean>();
		}
		if(moduleMap != null)
		{
			moduleMap.clear();
		}else{
			moduleMap = new HashMap<>();
		}
		
		if(bufferData != null)
		{
			bufferData.clear();
		}else{
			bufferData = new HashMap<String,JSONArray>();
		}
		if(bufferModuleData != null)
		{
			bufferModuleData.clear();
		}else{
			bufferModuleData = new HashMap<String,ArrayList<WQLModuleBean>>();
		}
		// Properties are loaded first; if that fails no files are read and false is returned.
		isSuccess = WQLEngine.loadWQLProperties();
		if(isSuccess){
			isSuccess = loadWQL(ROOT);
		}
		return isSuccess;
	}
	
	/**
	 * 加载目录(wql)中所有WQL文件和所有XLS文件
	 * @param wqlRoot
	 * @return
	 * @throws Exception 
	 */
	public static boolean loadWQL(String wqlRoot) throws Exception
	{
		logger.debug("loadWQL path:"+wqlRoot);
		
		boolean isSuccess = false;
		
		String xlsEncodePattern = "classpath*:" + ClassUtils.convertClassNameToResourcePath(wqlRoot) + "/**/*." + "x";		
		String xlsPattern = "classpath*:" + ClassUtils.convertClassNameToResourcePath(wqlRoot) + "/**/*." + "xls";
		String wqlPattern = "classpath*:" + ClassUtils.convertClassNameToResourcePath(wqlRoot) + "/**/*.*";
		
		JSONArray jxls_1 = loadXLS_Encoded(xlsEncodePattern);
		JSONArray jxls_2 = loadXLS_Original(xlsPattern);
		
		// Merge order matters: plain workbooks override encoded entries with the same name.
		JSONArray jxls = loadXLS(jxls_1, jxls_2);
		isSuccess = true;	
		
		if(jxls == null)
		{
			isSuccess = false;
			logger.errorWithNoException("【WQLCore】：开发模式table定义文件读取错误... WQLCore.loadXLS Failure");
			return isSuccess;
		}
		
		if(isSuccess)
		{
			// loadWQL_Iterator returns true whenever it finishes; an error while listing or
			// decoding resources propagates as an exception instead.
			isSuccess = loadWQL_Iterator(wqlPattern);
			
			if(!isSuccess)
			{
				logger.errorWithNoException("【WQLCore】：开发模式WQL文件读取错误... WQLCore.loadWQL Failure");
				return isSuccess;
			}
		}
		
		// Tables reach the engine only after all WQL files have been read.
		isSuccess = initLoad(jxls);
		
		return isSuccess;
	}
	
	/**
	 * 重加载文件
	 * @param _file
	 * @param code
	 * @return
	 * @throws Exception
	 */
	private static boolean reload_Iterator(File _file,String code) throws Exception
	{
		// Depth-first search for the first .wql file whose name before the first dot equals code,
		// ignoring case; it returns true as soon as one file is read, so later matches are never
		// visited.
		File[] fs = _file.listFiles();
		for(int i = 0; i < fs.length; i++)
		{
			File f = fs[i];
			String filename = f.getName();
			if(f.isDirectory())
			{
				// A true result from a subdirectory ends the search; false continues with the
				// remaining entries.
				boolean isok = reload_Iterator(f,code);
				if(isok)
				{
					return isok;
				}
			}else{
				String fname = filename;
				if(-1 != filename.indexOf("."))
				{
					// Only text before the first dot counts, so "a.b.wql" yields "a".
					fname = filename.substring(0,filename.indexOf("."));
				}
				// "QTEST001.wql" matches code "qtest001", but wqlMap is keyed by the name as
				// spelled on disk.
				if(StringUtils.equalsIgnoreCase(fname, code) && filename.endsWith(".wql"))
				{
					ArrayList<String> cls = new ArrayList<String>();
					
					InputStreamReader  read = null;//考虑到编码格式  
					try {  
						read = new InputStreamReader(new FileInputStream(f),"UTF-8");
						BufferedReader bufferedReader = new BufferedReader(read);
						String lineTxt = null;  
						while((lineTxt = bufferedReader.readLine()) != null){  
							cls.add(lineTxt);
						}  
						wqlMap.put(fname, cls);
						WQLEngine.readWQL(fname,cls);
						
						return true;
					} catch (Exception e) {  
						// A read error is printed and the loop moves on to the next entry, which
						// may still match.
						e.printStackTrace();  
					} finally  
					{  
						if (read!=null) {  
							 try {  
								read.close();
							 } catch (IOException e) {  
								e.printStackTrace();  
							}  
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 数据合并
	 * @param jxlss
	 * @param jxlss2
	 * @return
	 */
	private static JSONArray loadXLS(JSONArray jxlss,JSONArray jxlss2)
					throws URISyntaxException
	{
		// For each plain workbook, the first encoded entry with an equal name (ignoring case) is
		// removed, then the plain one is appended. Example: encoded [A.xls, B.xls] and plain
		// [b.xls] give [A.xls, b.xls]. The first array is changed in place and returned.
		for (int i = 0; i < jxlss2.size(); i++) {
			JSONObject jxls2 = jxlss2.getJSONObject(i);
			String name2 = jxls2.getString("name");

			for (int j = 0; j < jxlss.size(); j++) {
				JSONObject jxls = jxlss.getJSONObject(j);
				String name = jxls.getString("name");
				if(StringUtils.equalsIgnoreCase(name, name2))
				{
					jxlss.remove(j);
					break;
				}
			}
			jxlss.add(jxls2);
		}
		return jxlss;
	}
	
	/**
	 * 加载编码后的表
	 * @param path
	 * @return
	 */
	private static JSONArray loadXLS_Encoded(String path)
	{
		// Only the first .x resource whose decoded content is non-empty is used, parsed as a JSON
		// array of workbook objects; any exception is logged and the empty array returned.
		JSONArray jxlss = new JSONArray();
		
		try
		{
			Resource[] rss = SpringContext.getApplicationContext().getResources(path);
			
			for(int i = 0; i < rss.length; i++)
			{
				Resource rs = rss[i];
				String fname = rs.getFilename();
					
				if(fname.endsWith(".x"))
				{
					byte[] bytes = uFile.getFileBytes(rs.getInputStream(), rs.contentLength());
					String content = uBase64.decode2String(bytes);
					if("".equals(content))
					{
						// Empty decoded content moves on to the next .x resource instead of
						// returning.
						continue;
					}
					jxlss = JSONArray.fromObject(content);
					return jxlss;
				}
			}
		}catch(Exception e)
		{
			logger.errorWithNoException("【WQLCore】：loadXLS_Encoded error:" + e.getMessage());
			e.printStackTrace();
		}
		return jxlss;
	}
	
	/**
	 * 加载原始的表
	 * @param path
	 * @return
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static JSONArray loadXLS_Original(String path)
			throws URISyntaxException,IOException
	{
		JSONArray jxlss = new JSONArray();
		
		try
		{
			Resource[] rss = SpringContext.getApplicationContext().getResources(path);
			
			for(int i = 0; i < rss.length; i++)
			{
				Resource rs = rss[i];
				String fname = rs.getFilename();
				
				// Names containing ".svn" are skipped; the ".xls" test is a substring match, not
				// an ending.
				if(-1 != fname.indexOf(".svn"))
				{
					continue;
				}
				if(-1 != fname.indexOf(".xls"))
				{
					JSONObject jxls = loadXLS2Json(fname, rs.getInputStream());
					jxlss.add(jxls);
				}
			}
			// If any workbook fails to list or open, the catch returns the workbooks converted so
			// far.
			return jxlss;
		}catch(Exception e)
		{
			logger.errorWithNoException("【WQLCore】：loadXLS_Original error:" + e.getMessage());
			e.printStackTrace();
		}
		
		return jxlss;
	}
	
	/**
	 * 将表数据读取成JSONObject对象
	 * @param filename
	 * @param is
	 * @return
	 */
	private static JSONObject loadXLS2Json(String filename, InputStream is) {
		// Builds {name, sheets:[{name, rows:[{col0..colN}]}]}. Each row gets a key for every
		// column of the sheet, so blank cells become empty strings, and a cell " abc " at column 1
		// becomes "col1":"ABC". On failure the partly built object is returned, possibly only its
		// name.
		JSONObject jxls = new JSONObject();
		
		Workbook book = null;	
		
		try {
			// The name is the full file name, including its extension. The merge compares against
			// this value; the WDK lookup against the part before the first dot.
			jxls.put("name", filename);
			book = Workbook.getWorkbook(is);
			Sheet[] sheets = book.getSheets(); // 所有表
			JSONArray jsheets = new JSONArray();
			for (int i = 0; i < sheets.length; ++i) {
				Sheet sheet = sheets[i];
				JSONObject jsheet = new JSONObject();
				jsheet.put("name", sheet.getName());
				int lenCols = sheet.getColumns(); // int型 列的长度
				int lenRows = sheet.getRows();// int型 行的长度
				JSONArray jrows = new JSONArray();
				for (int nRow = 0; nRow < lenRows; ++nRow) {
					JSONObject jrow = new JSONObject();
					for (int nCol = 0; nCol < lenCols; ++nCol) {
						String row_col = sheet.getCell(nCol, nRow).getContents()
								.trim().toUpperCase();
						jrow.put("col" + nCol, row_col);
					}
					jrows.add(jrow);
				}
				jsheet.put("rows", jrows);
				jsheets.add(jsheet);
			}
			jxls.put("sheets", jsheets);
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(book != null)
			{
				// Closing the workbook releases what jxl holds for it; the stream itself is not
				// closed here.
				book.close();				
			}			
		}
		return jxls;
	}
	
	/**
	 * 遍历加载WQL文件
	 * @param path
	 * @return
	 * @throws Exception
	 */
	private static boolean loadWQL_Iterator(String path)
			throws Exception
	{		
		Resource[] rss = SpringContext.getApplicationContext().getResources(path);
		for(int i = 0; i < rss.length; i++)
		{
			Resource rs = rss[i];
			
			String filename = rs.getFilename();
			
			if(filename.endsWith(".wql"))
			{
				// The code is the name before the first dot, so "Q1.wql" loads as "Q1".
				String fname = filename.substring(0,filename.indexOf("."));
				logger.debug("【WQL】-【WQLCore】：加载WQL文件:" + fname + ".wql");
				
				ArrayList<String> cls = new ArrayList<String>();
				
				InputStreamReader  read = null;//考虑到编码格式  

				try 
				{  
					read = new InputStreamReader(rs.getInputStream(),"UTF-8");
					BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt = null;  
					while((lineTxt = bufferedReader.readLine()) != null){  
						cls.add(lineTxt);
					}

					readWQLFile(fname,cls);
				} catch (Exception e) {  
					e.printStackTrace();  
				} finally  
				{  
					if (read!=null) {  
						 try {  
							read.close();
						 } catch (IOException e) {  
							e.printStackTrace();  
						}  
					}
				}  					
			}
			
			if(filename.endsWith(".q"))
			{
				// Strips the two-character ".q" suffix; "Q1.q" becomes "Q1".
				String fname = filename.substring(0, filename.length() - 2);
				logger.debug("【WQL】-【WQLCore】：加载WQL文件:" + fname + ".q");

				ArrayList<String> cls = new ArrayList<String>();

				// Reading and Base64 decoding happen outside the try, so a failure here stops the
				// whole scan, while a failure inside the try is printed and the next file read.
				byte[] bytes = uFile.getFileBytes(rs.getInputStream(), rs.contentLength());
				String content = uBase64.decode2String(bytes);				
				StringReader sr = new StringReader(content);				
				
				InputStreamReader  read = null;

				try 
				{
					BufferedReader bufferedReader = new BufferedReader(sr);
					String lineTxt = null;  
					while((lineTxt = bufferedReader.readLine()) != null){  
						cls.add(lineTxt);
					}

					readWQLFile(fname,cls);
				} catch (Exception e) {  
					e.printStackTrace();  
				} finally  
				{  
					if (read!=null) {  
						 try {  
							read.close();
						 } catch (IOException e) {  
							e.printStackTrace();  
						}  
					}
				}  				
			}
		}
		return true;
	}

	/**
	 * 初始化加载资源
	 * @param jxlss
	 * @return
	 */
	private static boolean initLoad(JSONArray jxlss)
			throws Exception
	{
		logger.debug("-----------------------WQL引擎启动\t\t开发模式\t--------------");

		JSONObject jwdk = null;
		for (int i = 0; i < jxlss.size(); i++) {
			JSONObject jxls = jxlss.getJSONObject(i);
			String xlsname = jxls.get("name").toString().toUpperCase();
			// Names carry the extension (WDK.xls), so the part before the first dot is compared. If
			// no entry is named WDK (ignoring case), jwdk stays null and is still passed to
			// loadDBType.
			if(StringUtils.equalsIgnoreCase("WDK",StringUtils.substringBefore(xlsname, ".")))
			{
				jwdk = jxls;
				break;
			}
		}

		// Steps run in this order (modules, table index, DB types from the WDK workbook, tables,
		// then objects from the table names loadTables returns), and any failure returns
		// immediately without running later steps.
		boolean isLoadSuccess = WQLEngine.loadModule(jxlss, 3);
		if(!isLoadSuccess)
		{
			logger.errorWithNoException("【WQLCore】：代码模型加载错误... WQLEngine.loadModule Failure");
			return isLoadSuccess;
		}else
		{
			logger.errorWithNoException("【WQLCore】：代码模型加载成功... WQLEngine.loadModule Success");				
		}
		
		isLoadSuccess = WQLEngine.loadTableIndex(jxlss, 4);
		if(!isLoadSuccess)
		{
			logger.errorWithNoException("【WQLCore】：表索引加载错误... WQLEngine.loadTableIndex Failure");
			return isLoadSuccess;
		}else
		{
			logger.errorWithNoException("【WQLCore】：表索引加载成功... WQLEngine.loadTableIndex Success");
		}

		isLoadSuccess = WQLEngine.loadDBType(jwdk, 2);
		if(!isLoadSuccess)
		{
			logger.errorWithNoException("【WQLCore】：数据类型加载错误... WQLEngine.loadDBType Failure");
			return isLoadSuccess;
		}else
		{
			logger.errorWithNoException("【WQLCore】：数据类型加载成功... WQLEngine.loadDBType Success");
		}
		
		ArrayList<String> tbnames = WQLEngine.loadTables(jxlss, 5);
		
		// loadTables signals failure with null rather than an empty list; an empty list still
		// proceeds to loadWQLObject.
		if(tbnames == null)
		{
			logger.errorWithNoException("【WQLCore】：WDK基础表文件加载错误... WQLEngine.loadTables Failure");
			return false;
		}else
		{
			logger.errorWithNoException("【WQLCore】：WDK基础表文件加载成功... WQLEngine.loadTables Success");
		}
		
		isLoadSuccess = WQLEngine.loadWQLObject(tbnames);
		if(!isLoadSuccess)
		{
			logger.errorWithNoException("【WQLCore】：错误编码加载错误... WQLEngine.loadErrorCode Failure");
			return isLoadSuccess;
		}else
		{
			logger.errorWithNoException("【WQLCore】：错误编码加载成功... WQLEngine.loadErrorCode Success");
		}

		if (!isLoadSuccess)
			logger.errorWithNoException("-----------------------WQL引擎启动\t\t\t启动失败\t--------------");
		else
			logger.debug("-----------------------WQL引擎启动\t\t\t开发模式启动成功\t--------------");

		return isLoadSuccess;
	}

	/**
	 * 缓存数据刷新
	 */
	public static void bufferRefresh() {
		// Delegates to the engine; none of the file maps here are reloaded.
		WQLEngine.loadBufferData();
	}
	
	private static void readWQLFile(String wqlcode,ArrayList<String> contents)
			throws Exception
	{
		// Raw lines are stored before parsing, so wqlMap holds the file even if readWQL throws.
		wqlMap.put(wqlcode, contents);
		WQLEngine.readWQL(wqlcode,contents);
	}
}
