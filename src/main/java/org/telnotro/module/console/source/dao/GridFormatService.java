/*
 * Static access to per-person grid formats through WQL. QWDKSY0007 reads rows into po_grid_format,
 * and UWDKSY0007 writes them, with flag "1" to insert, "2" to update and "3" to delete by personid
 * and gridcode. Exceptions from WQL pass to the caller.
 */
package org.telnotro.module.console.source.dao;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.bean.po.po_grid_format;
import org.telnotro.core.wql.WQL;

public class GridFormatService{
	static WDKLogger logger = new WDKLogger(GridFormatService.class.getName());
	
	/**
	 * 获取所有表格格式
	 * @return
	 */
	public static ArrayList<po_grid_format> queryAllGridFormat() throws Exception {
		ArrayList<po_grid_format> rows = new ArrayList<po_grid_format>();
		// Only flag is passed, so no person or grid filter is applied.
		JSONArray jrows = WQL.getWO("QWDKSY0007")
			.addParam("flag", "1")
			.process()
			.getResultJSONArray(0);
		for(int i = 0; i < jrows.size(); i++){
			JSONObject jrow = jrows.getJSONObject(i);
			po_grid_format pgf = new po_grid_format(jrow);
			rows.add(pgf);
		}
		return rows;
	}
	
	/**
	 * 根据用户id，查询自定义 表格格式
	 * @param personid
	 * @return
	 */

	public static po_grid_format queryGridFormatByPersonid(String personid) throws Exception {
		
		// The row from uniqueResult goes to the constructor without a null check, whereas
		// queryGridFormat below returns null when no row matches.
		JSONObject jrow = WQL.getWO("QWDKSY0007")
		.addParam("flag", "1")
		.addParam("personid", personid)
		.process()
		.uniqueResult(0);
		return new po_grid_format(jrow);
	}
	
	public static po_grid_format queryGridFormat(String gridcode, String personid) throws Exception {
		// Narrowed by both personid and gridcode, so at most one format per person and grid is
		// expected here.
		JSONObject jrow = WQL.getWO("QWDKSY0007")
			.addParam("flag", "1")
			.addParam("personid", personid)
			.addParam("gridcode", gridcode)
			.process()
			.uniqueResult(0);
		// A missing row gives null, so callers must check for it before use.
		if(jrow == null){
			return null;
		}else{
			return new po_grid_format(jrow);
		}
		
	}
	
	/**
	 * 增加 表格格式
	 * @param obj
	 * @return 是否成功
	 */
	public static boolean insertGridFormat(po_grid_format obj) throws Exception {
		// Insert and update send the same four values and differ only in the flag.
		return WQL.getWO("UWDKSY0007")
				.addParam("flag", "1")
				 .addParam("personid", obj.getPersonid())
				 .addParam("gridcode", obj.getGridcode())
				 .addParam("fieldstyle", obj.getFieldstyle())
				 .addParam("createdt", obj.getCreatedt())
				.process()
				.isSuccess();
	}
	
	/**
	 * 修改 表格格式
	 * @param obj
	 * @return 是否成功
	 */
	public static boolean updateGridFormat(po_grid_format obj) throws Exception {
		return WQL.getWO("UWDKSY0007")
				.addParam("flag", "2")
				 .addParam("personid", obj.getPersonid())
				 .addParam("gridcode", obj.getGridcode())
				 .addParam("fieldstyle", obj.getFieldstyle())
				 .addParam("createdt", obj.getCreatedt())
				.process()
				.isSuccess();
	}
	
	/**
	 * 根据 用户id 和 gridcode，删除 表格格式
	 * @param personid 用户id
	 * @param gridcode
	 * @return 是否成功
	 */
	public static boolean deleteGridFormatByHashMap(String personid, String gridcode) throws Exception {
		// Both personid and gridcode are sent, so the delete is scoped to one person's format for
		// one grid.
		return WQL.getWO("UWDKSY0007")
				.addParam("flag", "3")
				.addParam("personid", personid)
				.addParam("gridcode", gridcode)
				.process()
				.isSuccess();
	}
	
	
}
