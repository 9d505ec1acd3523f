/*
 * Builds an Excel workbook in memory from a grid's field definitions and a JSON result, and
 * returns the written bytes. export_excel_format first calls export_excel_initHead, which sets the
 * two header fields and walks the parentid tree twice, writing level, childlength, rowspan and
 * colspan onto each field object. The header pass then places each visible field level by level
 * and stores its start_col, end_cols, start_row and end_row back on the field, where child headers
 * and data cells read them. Unless the export type is the template type, data rows follow the
 * header and can be merged down columns. The field objects passed in are changed in place, and the
 * two instance fields are shared state, so concurrent calls on one instance would overwrite each
 * other's values.
 */
package org.telnotro.module.console.source;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.WDKConstant;
import org.telnotro.core.util.uExcelUtil;

public class ExportExcel {
    //多行标头起始列
	int _caption_multystartcol = 0;
	//多行标头层次
	int _caption_level = 0;

	public ExportExcel(){
	}
	/**
	 * mergetype "1" turns on merging; result is either an object with rows and an optional footer,
	 * or a bare array. Throws NumberFormatException if a visible field's width is not an integer.
	 */
	public ByteArrayOutputStream export_excel_format(String eptype, String mergetype, String gridname, JSONArray formatFields, String result) throws IOException, Exception{
		
		// Reset on each call because initHead only ever raises _caption_level and only sets the
		// start column while it is still 0.
		_caption_multystartcol = 0;
		_caption_level = 0;
		
		// Must run before the header loop, which reads the level, rowspan, colspan and childlength
		// values it writes.
		this.export_excel_initHead(formatFields);

		int frozenCol = 0;
		//需要合并的列
		String mergestr = new String();
		String mergerColstr = new String();
		if(formatFields != null){
			for(int i = 0; i < formatFields.size(); i++){
				JSONObject jfield = formatFields.optJSONObject(i);

				//判断需要合并的列
				if("1".equals(jfield.opt("ismerge")) && !"1".equals(jfield.optString("ishidden")) && !"是".equals(jfield.optString("ishidden"))){
					// ismerge must be exactly "1", while hidden accepts "1" or "是"; hidden fields
					// are never merged.
					mergestr += jfield.optString("fieldcode") + ",";
					// Records the field's index; it becomes the field's sheet column once the header
					// is laid out.
					mergerColstr += i + ",";
				}
				//判断需要冻结的列
				if(("1".equals(jfield.optString("isfrozen")) || "是".equals(jfield.optString("isfrozen")))
						&& jfield.optString("parentid") != null
						&& !"".equals(jfield.optString("parentid"))
				){
					frozenCol = i;
				}
			}
		}
		// Drops the trailing comma, so "a,b," becomes "a,b" and an empty list stays empty.
		mergestr = (mergestr.length() > 0) ? mergestr.substring(0, mergestr.length()-1) : "";
		mergerColstr = (mergerColstr.length() > 0) ? mergerColstr.substring(0, mergerColstr.length()-1) : "";
		
		if(_caption_level > 1 && frozenCol > _caption_multystartcol-1)
			frozenCol = _caption_multystartcol-1;
			
		//初始化excel
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		WritableWorkbook wbook = Workbook.createWorkbook(os);
		WritableSheet wsheet = wbook.createSheet(gridname,0);
		
		//实际列头
		ArrayList realCols = new ArrayList();
	
		// One header row per level, so every parent is placed on an earlier pass than its
		// children, which read the parent's start_col and end_row.
		for(int i = 0; i <  _caption_level; i++){
			// num counts the columns already used on this header row, across all parents.
			int num = 0;
			//整理merge后列
			JSONObject flags = new JSONObject();
			for(int j = 0; j < formatFields.size(); j++){
				JSONObject jfield = formatFields.optJSONObject(j);
				//获取所有符合要求的字段
				if(jfield.optInt("level") == i 
						&& !"1".equals(jfield.optString("ishidden")) 
						&& !"是".equals(jfield.optString("ishidden")))
				{
					String caption = jfield.optString("fieldname");
					int width = Integer.parseInt(jfield.optString("width"));
					Colour bgcolor = uExcelUtil.COLOR_gridHead;
					int rowspan = jfield.optInt("rowspan");
					int colspan = jfield.optInt("colspan");
					char _x = 'a';
					int _y = 1;
					
					if(jfield.optString("parentid") != null
	        				&& !"".equals(jfield.optString("parentid"))
	        				&& !"0".equals(jfield.optString("parentid"))
	        				){
						JSONObject pfield = null;
						for(int m = 0; m < formatFields.size() && pfield == null; m++){
							if(formatFields.optJSONObject(m).optString("fieldcode").equals(jfield.optString("parentid")))
								pfield = formatFields.optJSONObject(m);
						}
						if(pfield != null){
							_x = pfield.optString("start_col", "a").charAt(0);
							//初始化自合并计数
							int subsize = flags.optInt(pfield.optString("fieldcode"),1);
							// Default 1 means no entry, because stored offsets are -num and never
							// positive. Example: for a parent at 'c' whose first child comes when
							// num is 2, -2 is stored; that child starts at 'c'-2+2 = 'c', and the
							// next child (num 3) starts at 'd'.
							if(subsize == 1)
								flags.put(pfield.optString("fieldcode"),- num);
							_x = uExcelUtil.charAdd(_x, flags.optInt(pfield.optString("fieldcode"), 0));
							// Children start on the row below the parent's last row.
							_y = pfield.optInt("end_row")+1;
							
							
						}
					}
					// For a root, _x is 'a' and _y is 1, so roots fill row 1 from left to right.
					// Example with two header rows: a root with colspan 2 at num 0 spans a..b, and
					// a leaf root at num 2 with rowspan 2 covers c1..c2.
					char start_col = uExcelUtil.charAdd(_x, num);
					String start_row = Integer.toString(_y);
					char end_cols = uExcelUtil.charAdd(_x, num+colspan-1);
					String end_row = Integer.toString(_y+rowspan-1);
					// Stored on the field so that child headers and the data pass reuse this
					// placement.
					jfield.put("start_col", String.valueOf(start_col));
					jfield.put("start_row", start_row);
					jfield.put("end_cols", String.valueOf(end_cols));
					jfield.put("end_row", end_row);
					
					
					// The range string is "col,row,col,row", for example "a,1,b,1".
					String cellstr = start_col+","+start_row+","+end_cols+","+end_row;
					
					uExcelUtil.insertCell(wsheet,width,cellstr,caption,"bold",bgcolor);
					
					//序列号递增
					num += colspan;
					
					//取标头数组
					if(jfield.optInt("childlength") < 1)
						realCols.add(jfield);
				}
			}
			
		}
		
		//不是导出模板
		if(!WDKConstant.EXPORT_TPYE_template.equals(eptype)){
			
			JSONArray jrows = new JSONArray();
			// A result starting with "{" is read as an object with rows and an optional footer;
			// anything else must parse as an array.
			if(result.startsWith("{")){	
				JSONObject jresult = JSONObject.fromObject(result);
				
				//当前页数据
				jrows = jresult.getJSONArray("rows");
				
				//加上footer合计数据
				JSONArray footer = jresult.optJSONArray("footer");
				if(footer != null && footer.size() > 0){
					// Footer rows go after the page rows, so they get data rows and take part in
					// merging like any other row.
					jrows.addAll(footer);
				}
			}else{
				jrows = JSONArray.fromObject(result);
			}
			
			//输入列数据内容
			int startrow = 1;
			for(int i = 0; i < jrows.size(); i++){
				JSONObject jrow = jrows.getJSONObject(i);
				// realCols holds the visible leaf fields (childlength 0), and each gets one cell
				// per data row at its stored column.
				for(int j = 0; j < realCols.size(); j++){
					JSONObject pgf = (JSONObject)realCols.get(j);
					//单元格背景颜色
					Colour bgcolor = uExcelUtil.COLOR_gridContent;
					//单元格范围
					char start_col = pgf.optString("start_col").charAt(0);
					// Data starts below the header. With two header rows, row i=0 is written to
					// sheet row 3 (1-based); the start and end row are the same.
					String start_row = Integer.toString(i + _caption_level + startrow);
					char end_cols = pgf.optString("end_cols").charAt(0);
					String end_row = Integer.toString(i + _caption_level + startrow);
					
					String cellstr = start_col+","+start_row+","+end_cols+","+end_row;
					
					//按列头字段名取单元格内容
		        	String content = jrow.has(pgf.optString("fieldcode")) ? jrow.getString(pgf.optString("fieldcode")) : "";

		        	//数据格式化
		        	if(pgf.optString("dataformat") != null && !"".equals(pgf.optString("dataformat"))){
			   			//使用后端wdk内置格式化方法
			   			content = WDK.gridFormat(pgf.optString("dataformat"), content, jrow, i);
		   			}
					
		   			// A blank or non-numeric datatype falls back to 0, and a blank align falls
		   			// back to center.
		   			int datatype = 0;
		   			//获取数据类型
		   			try{
			   			datatype = (pgf.optString("datatype").trim().equals("")) ? 0 : Integer.parseInt(pgf.optString("datatype").trim());
		   			}catch(Exception e){}
		   			String align = "center";
		   			//获取对齐方式
		   			try{
		   				align = (pgf.optString("align").trim().equals("")) ? "center" : pgf.optString("align").trim();
		   			}catch(Exception e){}
		   			
		   			//列宽
		   			int width = Integer.parseInt(pgf.optString("width"));
		   			
		   			uExcelUtil.insertCell(wsheet,width,cellstr,content,"normal",bgcolor,datatype,align);
		   			
				}
			}
			//合并单元格
			int startRow = _caption_level;
			// startRow is the 0-based sheet row where the current block begins; with two header
			// rows the first data row is 2. rowspan counts the rows in the block after its first
			// row.
			int rowspan = 0;
			//是否合并单元格
			if("1".equals(mergetype) && !"".equals(mergestr.trim())){
				String[] colarr = mergestr.split(",");
				String[] colnumarr = mergerColstr.split(",");
				for(int j = 0; j < colnumarr.length; j++)
					colnumarr[j] = String.valueOf(formatFields.optJSONObject(Integer.parseInt(colnumarr[j])).optString("start_col").charAt(0) - 'a');
				// Compares each row with the next one. A merge column missing from either row
				// counts as equal, and with fewer than two rows nothing is merged.
				for(int i = 0; i < jrows.size() - 1; i++){
					JSONObject jrow  = jrows.getJSONObject(i);
					JSONObject jrow2 = jrows.getJSONObject(i + 1);
					boolean issame = true;
					for(int j = 0; j < colarr.length; j++){
						String colname = colarr[j];
						if(jrow.has(colname) && jrow2.has(colname) && !jrow.getString(colname).equals(jrow2.getString(colname)))
							issame = false;
					}
					// A change ends the block: each merge column is merged over
					// startRow..startRow+rowspan when that covers more than one row. Example with
					// values X,X,Y: i=0 matches, so rowspan becomes 1; i=1 differs, so the block's
					// two rows are merged and startRow moves on by 2, leaving the final Y alone.
					if(!issame){
						for(int j = 0; j < colarr.length; j++){
							//合并单元格
							int _sx = Integer.parseInt(colnumarr[j]),_sy = startRow,_ex = Integer.parseInt(colnumarr[j]),_ey = startRow + rowspan;
							if(_sy != _ey)
								wsheet.mergeCells(_sx, _sy, _ex, _ey);
						}
						startRow = startRow+rowspan+1;
						rowspan = 0;
					}else{
						rowspan++;
						// No comparison follows the last pair, so a block still open there is
						// merged here.
						if(i == jrows.size() - 2){
							for(int j = 0; j < colarr.length; j++){
								//合并单元格
								int _sx = Integer.parseInt(colnumarr[j]),_sy = startRow,_ex = Integer.parseInt(colnumarr[j]),_ey = startRow + rowspan;
								if(_sy != _ey)
									wsheet.mergeCells(_sx, _sy, _ex, _ey);
							}
						}
					}
				}
			}
		}
		
		// Written and closed before returning so that os holds the complete workbook.
		wbook.write();
		wbook.close();
		return os;

	}
	
	/**
	 * 导出模板-初始化标头
	 */
	private void export_excel_initHead(JSONArray fields){
		//递归标头层次和计算单行和多行字段
		for(int i = 0; i < fields.size(); i++){
			// Each field is also walked as if it were at depth 1; a root's walk always goes at
			// least as deep as its descendants' walks.
			JSONObject field = fields.optJSONObject(i);
			if(field.opt("parentid") != null
    				&& !"".equals(field.opt("parentid"))
    				&& !"0".equals(field.opt("parentid"))
    				&& _caption_multystartcol == 0){
				_caption_multystartcol = i;
			}
			//计算标头层数
			this.export_excel_initHead_captionLevel(fields, field, 1);
		}

		//初始化标头行列层级数据
		for(int i = 0; i < fields.size(); i++){
			JSONObject field = fields.optJSONObject(i);
			// Layout starts only from roots (parentid null, empty or "0") and reaches their
			// descendants through parentid.
			if(field.opt("parentid") == null
					|| "".equals(field.opt("parentid"))
					|| "0".equals(field.opt("parentid"))){
				export_excel_initHead_captionIterator(fields, field, 0);
			}
		}
	}
	/**
	 * 导出模板-递归计算标头层数
	 * @param fields
	 * @param pfield
	 * @param level
	 */
	private void export_excel_initHead_captionLevel(JSONArray fields, JSONObject pfield, int level){
		// Keeps the greatest depth seen; each matching child recurses one level deeper.
		if(_caption_level < level)
			_caption_level = level;
		for(int i = 0; i < fields.size(); i++){
			JSONObject field = fields.optJSONObject(i);
			// getString needs fieldcode on every field, or it throws; a field without parentid is a root.
			if(pfield.getString("fieldcode").equals(field.optString("parentid"))){
				this.export_excel_initHead_captionLevel(fields, field, level + 1);
			}
		}
	}
	/**
	 * 导出模板-原子化标头层级数据
	 * @param fields
	 * @param pfield
	 * @param level
	 */
	private void export_excel_initHead_captionIterator(JSONArray fields, JSONObject pfield, int level){
		//收集子节点
		ArrayList childs = new ArrayList();
		// Children are matched by parentid against this field's fieldcode, in array order.
		for(int i = 0; i < fields.size(); i++){
			JSONObject field = fields.optJSONObject(i);
			if(pfield.getString("fieldcode").equals(field.optString("parentid"))){
				childs.add(field);
			}
		}
		//递归处理子节点
		for(int i = 0; i < childs.size(); i++){
			JSONObject field = (JSONObject)childs.get(i);
			export_excel_initHead_captionIterator(fields, field, level + 1);
		}
		//初始参数
		int colspan = 0;//叶子数（仅对枝条）
		for(int i = 0; i < childs.size(); i++){
			JSONObject field = (JSONObject)childs.get(i);
			colspan  += field.optInt("colspan");
		}
		pfield.put("level",level);
		pfield.put("childlength", childs.size());
		// Example with two header rows: a parent with two leaf children gets level 0, rowspan 1,
		// colspan 2; each child gets level 1, rowspan 1, colspan 1; a root leaf gets rowspan 2 and
		// fills both header rows.
		if(childs.size() > 0){
			pfield.put("rowspan", 1);
			pfield.put("colspan", colspan);
		}else{
			pfield.put("rowspan", _caption_level - level);
			pfield.put("colspan", 1);
		}
	}
}
