/*
 * Static access to grid definitions through WQL. QWDKSY0005 with flag "1" reads rows into po_grid
 * objects, and UWDKSY0005 writes them, with flag "1" to insert, "2" to update and "3" to delete by
 * gridcode. Exceptions from WQL pass to the caller.
 */
package org.telnotro.module.console.source.dao;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.bean.po.po_grid;
import org.telnotro.core.wql.WQL;

public class GridService{
	static WDKLogger logger = new WDKLogger(GridService.class.getName());
	
	/**
	 * 获取所有表格信息
	 * @return
	 */
	public static ArrayList<po_grid> queryAllGrid() throws Exception {
		ArrayList<po_grid> rows = new ArrayList<po_grid>();
		// With no gridcode passed, every row the statement returns is mapped; an empty result
		// gives an empty list.
		JSONArray jrows = WQL.getWO("QWDKSY0005")
		.addParam("flag", "1")
		.process()
		.getResultJSONArray(0);
		for(int i = 0; i < jrows.size(); i++){
			JSONObject jrow = jrows.getJSONObject(i);
			po_grid pg = new po_grid(jrow);
			rows.add(pg);
		}
		return rows;
	}
	


	/**
	 * 根据编码，查询表格单体
	 * @param gridcode
	 * @return
	 */
	public static po_grid queryGridByCode(String gridcode) throws Exception {
		// The same query as queryAllGrid, narrowed by gridcode and read as a single row.
		JSONObject jrow = WQL.getWO("QWDKSY0005")
		.addParam("flag", "1")
		.addParam("gridcode", gridcode)
		.process()
		.uniqueResult(0);
		po_grid pg = null;
		// No matching row leaves pg null, so the caller gets null instead of an empty object.
		if(jrow != null){
			pg = new po_grid(jrow);
		}
		return pg;
	}
	
	
	
	
	/**
	 * 增加 表格信息
	 * @param obj
	 * @return 是否成功
	 */
	
	public static boolean insertGrid(po_grid obj) throws Exception {
		// Insert and update send the same seven values and differ only in the flag.
		return WQL.getWO("UWDKSY0005")
				.addParam("flag", "1")
				 .addParam("gridcode", obj.getGridcode())
				 .addParam("gridname", obj.getGridname())
				 .addParam("gridtype", obj.getGridtype())
				 .addParam("datatype", obj.getDatatype())
				 .addParam("datasource", obj.getDatasource())
				 .addParam("importhandler", obj.getImporthandler())
				 .addParam("createdt", obj.getCreatedt())
				.process()
				.isSuccess();
	}
	
	/**
	 * 修改 表格信息
	 * @param obj
	 * @return 是否成功
	 */
	public static boolean updateGrid(po_grid obj) throws Exception {
		return WQL.getWO("UWDKSY0005")
				.addParam("flag", "2")
				 .addParam("gridcode", obj.getGridcode())
				 .addParam("gridname", obj.getGridname())
				 .addParam("gridtype", obj.getGridtype())
				 .addParam("datatype", obj.getDatatype())
				 .addParam("datasource", obj.getDatasource())
				 .addParam("importhandler", obj.getImporthandler())
				 .addParam("createdt", obj.getCreatedt())
				.process()
				.isSuccess();
	}
	
	/**
	 * 根据 表格code，删除 表格信息。
	 * @param gridcode
	 * @return 是否成功
	 */
	public static boolean deleteGridByCode(String gridcode) throws Exception {
		// Only gridcode is sent with flag "3".
		return WQL.getWO("UWDKSY0005")
				.addParam("flag", "3")
				.addParam("gridcode", gridcode)
				.process()
				.isSuccess();
	}
	
	
}
