/*
 * Static data access for grid field definitions, where each method runs one named WQL statement.
 * The method either maps the result rows into po_grid_field objects or returns the statement's
 * success flag. Reads use QWDKSY0006 with flag "1", and writes use UWDKSY0006, where the flag
 * picks the operation. Exceptions from WQL pass to the caller.
 */
package org.telnotro.module.console.source.dao;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.bean.po.po_grid_field;
import org.telnotro.core.wql.WQL;

public class GridFieldService{
	static WDKLogger logger = new WDKLogger(GridFieldService.class.getName());
	
	/**
	 * 获取所有表格字段
	 * @return
	 */
	public static ArrayList<po_grid_field> queryAllGridField() throws Exception {
		ArrayList<po_grid_field> rows = new ArrayList<po_grid_field>();
		// Only flag is passed, with no gridcode, so the rows are not narrowed to one grid here.
		JSONArray jrows = WQL.getWO("QWDKSY0006")
			.addParam("flag", "1")
			.process()
			.getResultJSONArray(0);
		// Each row becomes one po_grid_field; an empty result gives an empty list rather than
		// null.
		for(int i = 0; i < jrows.size(); i++){
			JSONObject jrow = jrows.getJSONObject(i);
			po_grid_field pgf = new po_grid_field(jrow);
			rows.add(pgf);
		}
		return rows;
	}
	/**
	 * 根据表格编码，获取表格字段
	 * @param GRIDCODE
	 * @return
	 */
	public static ArrayList<po_grid_field> queryGridFieldByGridCode(String GRIDCODE) throws Exception {
		ArrayList<po_grid_field> rows = new ArrayList<po_grid_field>();
		// The orderby text asks for rows sorted by gridcode and then by ordercode within each
		// grid.
		JSONArray jrows = WQL.getWO("QWDKSY0006")
			.addParam("flag", "1")
			.addParam("gridcode", GRIDCODE)
			.addParam("orderby", "gridcode asc, ordercode asc")
			.process()
			.getResultJSONArray(0);
		// The list keeps the order in which the statement returned the rows.
		for(int i = 0; i < jrows.size(); i++){
			JSONObject jrow = jrows.getJSONObject(i);
			po_grid_field pgf = new po_grid_field(jrow);
			rows.add(pgf);
		}
		return rows;
	}
	
	
	/**
	 * 增加 表格字段
	 * @param obj
	 * @return 是否成功
	 */
	
	public static boolean insertGridField(po_grid_field obj) throws Exception {

		// Insert and update share UWDKSY0006: flag "1" inserts and flag "2" updates with the same
		// parameter set.
		// Returns whatever the statement reports; exceptions pass to the caller.
		return WQL.getWO("UWDKSY0006")
				.addParam("flag", "1")
				 .addParam("gridcode", obj.getGridcode())
				 .addParam("fieldcode", obj.getFieldcode())
				 .addParam("fieldname", obj.getFieldname())
				 .addParam("width", obj.getWidth())
				 .addParam("align", obj.getAlign())
				 .addParam("dataformat", obj.getDataformat())
				 .addParam("datatype", obj.getDatatype())
				 .addParam("ishidden", obj.getIshidden())
				 .addParam("isfrozen", obj.getIsfrozen())
				 .addParam("issort", obj.getIssort())
				 .addParam("ismerge", obj.getIsmerge())
				 .addParam("ordercode", obj.getOrdercode())
				 .addParam("parentid", obj.getParentid())
				.process()
				.isSuccess();
	}
	
	/**
	 * 修改 表格字段
	 * @param obj
	 * @return 是否成功
	 */
	public static boolean updateGridField(po_grid_field obj) throws Exception {
		// Same parameter set as insertGridField, with flag "2".
		return WQL.getWO("UWDKSY0006")
				.addParam("flag", "2")
				 .addParam("gridcode", obj.getGridcode())
				 .addParam("fieldcode", obj.getFieldcode())
				 .addParam("fieldname", obj.getFieldname())
				 .addParam("width", obj.getWidth())
				 .addParam("align", obj.getAlign())
				 .addParam("dataformat", obj.getDataformat())
				 .addParam("datatype", obj.getDatatype())
				 .addParam("ishidden", obj.getIshidden())
				 .addParam("isfrozen", obj.getIsfrozen())
				 .addParam("issort", obj.getIssort())
				 .addParam("ismerge", obj.getIsmerge())
				 .addParam("ordercode", obj.getOrdercode())
				 .addParam("parentid", obj.getParentid())
				.process()
				.isSuccess();
	}
	
	/**
	 * 根据编码，删除 表格字段
	 * @param GRIDCODE
	 * @return 是否成功
	 */
	public static boolean deleteGridFieldByGridCode(String GRIDCODE) throws Exception {
		// Only gridcode is sent with flag "4"; no fieldcode narrows the delete.
		return WQL.getWO("UWDKSY0006")
				.addParam("flag", "4")
				.addParam("gridcode", GRIDCODE)
				.process()
				.isSuccess();
	}
	
	
}
