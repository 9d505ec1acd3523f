/*
 * Holds a query result or a table's pending edits in column-major form, where coldata maps each
 * upper-cased column name to a list indexed by row, and the SYSCOL list records one mark per row
 * (original, insert, delete or update). cols keeps the column definitions, with SYSCOL at index 0
 * and data columns at 1..colCount once one of the column-building constructors has run. A cursor,
 * currentPos, selects the row that getValue, setValue and the mark setters act on; it starts
 * before the first row (-1). Callers must move it onto a row with next() or insert() before
 * reading or writing, because the value accessors throw when it is outside 0..rowCount-1.
 */
package org.telnotro.core.wql.core.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.util.uString;

public class WQLData {
	public static final String _ORIGINAL = "0";//原始记录
	public static final String _INSERT = "1";//添加记录
	public static final String _DELETE = "2";//删除记录
	public static final String _UPDATE = "3";//更新记录
	private static final String SYSCOL = "SYSCOL";
	/**
	 * Table definition whose fields supply the columns; when set, toJSON takes the dataset name
	 * from it instead of tbname.
	 */
	private WQLObject wo;
	// 表名
	private String tbname;
	// 数据
	private HashMap<String,ArrayList<Object>> coldata;
	// 第一列是系统列,对于列从第二列开始
	private ArrayList<WQLDataField> cols;
	// 当前页码
	private int currentPage = 1;
	// 当前位置 其实是作为光标记录位置
	private int currentPos;
	// 某个sql执行结果的总行数，包括sql的分页信息，以便在后续的行操作中使用
	private int totalCount;
	// 数据集合行数
	private int rowCount;
	// 数据集合列数
	private int colCount;
	//数据一次性返回大小限制
	private int MAX_SIZE = 1000000;
	
	private void init(){
		tbname = "";
		coldata = new HashMap<String,ArrayList<Object>>();
		cols = new ArrayList<WQLDataField>();
	}
	
	// 作为插入数据的参考
	public WQLData() {
		init();
		// Gives insert() a mark list to append to; no data columns are registered here, so
		// colCount stays 0.
		coldata.put(SYSCOL, new ArrayList<Object>());
	}
	// 作为数据源
	@SuppressWarnings("unchecked")
	public WQLData(ArrayList<BasicDynaBean> list) throws Exception {
		init();
		// With an empty list no columns are registered, colCount stays 0 and populate then loads
		// nothing.
		if(list.size()>0){
			BasicDynaBean row = list.get(0);
			DynaProperty[] props = row.getDynaClass().getDynaProperties();
			colCount = props.length;
			// One list per data column plus slot 0 for the row marks, for example 3 bean
			// properties give 4 lists.
			ArrayList[] values=new ArrayList[colCount+1];
			for (int i = 0; i <= colCount; i++) {
				//1，第一列为系统列
				values[i] = new ArrayList<Object>();
			}
			cols.add(new WQLDataField(SYSCOL));
			coldata.put(SYSCOL, values[0]);
			//循环列字段，装载
			for (int i = 1; i <= props.length; i++) {
				DynaProperty prop = props[i-1];
				// Map keys are upper-case, while populate reads the bean with the lower-cased
				// name, so both spellings must resolve to the same property.
				String name = prop.getName().toUpperCase();
				//2，增加列信息
				cols.add(new WQLDataField(name));
				coldata.put(name, values[i]);
			}
		}
		//循环行，每行分别装载进列(注意列名一定要大写，否则会出现找不到值的情况)
		this.populate(list);
	}

	@SuppressWarnings("unchecked")
	public WQLData(WQLObject wo) {
		init();
		this.wo = wo;
		// Columns follow the order of wo's fields, and the field objects themselves are stored in
		// cols so insert() can read their param, type and default value.
		colCount = this.wo.getFields().size();
		ArrayList[] values=new ArrayList[colCount+1];
		tbname = this.wo.getTbname();
		for(int i=0;i<=colCount;i++){
			//1，第一列为系统列
			values[i] = new ArrayList<Object>();
		}
		cols.add(new WQLDataField(SYSCOL));
		coldata.put(SYSCOL, values[0]);
		for(int i=1;i<=colCount;i++){
			//2，列信息
			WQLDataField field = this.wo.getFields().get(i-1);
			String name = field.getEnname().toUpperCase();
			cols.add(field);
			coldata.put(name, values[i]);
		}
		rowCount = 0;
		// No rows yet, so the cursor sits before the first row.
		currentPos = -1;
	}
	
	/**
	 * Appends one row per bean, marked _ORIGINAL, with each value passed through
	 * uString.getSQLFieldValue and trimmed.
	 */
	public void populate(ArrayList<BasicDynaBean> list) throws Exception {
		String name="";
		try {
			ArrayList values;
			int size=0;
			for (int j = 0; j< list.size(); j++) {
				BasicDynaBean row = list.get(j);
				//批量装载，先装载系统列
				values = coldata.get(SYSCOL);
				values.add(_ORIGINAL);
				//再装载数据列
				for (int i=1;i<=this.colCount;i++) {
					name = cols.get(i).getEnname();
					values = coldata.get(name.toUpperCase());
					values.add(uString.getSQLFieldValue(row.get(name.toLowerCase())).trim());
				}
				size++;
				// The check runs after the row is stored, so at most MAX_SIZE+1 rows are loaded.
				if(size>this.MAX_SIZE){
					break;
				}
			}
			// Overwrites rowCount with the rows added by this call rather than adding them to any
			// rows already present.
			this.rowCount = size;
			// A total set earlier through setTotalCount (for paging) is kept; otherwise the total
			// equals the rows loaded.
			if(this.totalCount==0){
				this.totalCount = size;
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	public String getTbname() {
		return tbname;
	}

	public void setTbname(String tbname) {
		this.tbname = tbname;
	}

	public HashMap<String, ArrayList<Object>> getColdata() {
		return coldata;
	}

	public void setColdata(HashMap<String, ArrayList<Object>> coldata) {
		this.coldata = coldata;
	}

	public ArrayList<WQLDataField> getCols() {
		return cols;
	}

	public void setCols(ArrayList<WQLDataField> cols) {
		this.cols = cols;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
	}

	/**
	 * 清空所有列的数据，并将游标移动到第一个位置之前
	 */
	public void clear(){
		// Index 0 is SYSCOL, so the marks are emptied together with the data; the lists stay in
		// coldata so later inserts reuse them.
		if (rowCount > 0) {
			for (int i =0;i<=this.colCount;i++) {
				String columnName = cols.get(i).getEnname();
				ArrayList currentCol = coldata.get(columnName.toUpperCase());
				currentCol.clear();
			}
		}
		this.rowCount=0;
		this.currentPos = -1;
	}
	
	/**
	 * 移动游标到第一个位置之前
	 */
	public void first() {
		currentPos = -1;
	}
	
	/**
	 * 返回结果集的当前游标指向上一行
	 * @return
	 */
	public boolean previous(){
		//1,如果是首行，则不操作返回false
		if(currentPos>0){
			// Stops at row 0 and never returns to -1, so after previous() the cursor is always on
			// a row.
			currentPos--;			
			return (true);
		}else{
			return (false);
		}
	}
	
	/**
	 * 将结果集的当前游标指向下一行；如果结果集的当前位置已经位于末尾记录之后则不进行任何操作
	 * @return
	 */
	public boolean next(){
		// With rowCount 3 the cursor goes -1, 0, 1, 2 and then next() returns false without
		// moving.
		if (currentPos < rowCount-1) {
			currentPos++;
			return (true);
		} else {
			return (false);
		}
	}
	
	/**
	 * 将结果集的当前游标移动到末尾记录之后
	 */
	public void last() {
		// Past the last row; value access throws until previous() brings the cursor back to
		// rowCount-1.
		currentPos = rowCount;
	}

	public void setValue(int columnNumber, String value ){
		// Only numbers 1..colCount are accepted, so the SYSCOL column at 0 cannot be written this
		// way.
		if(existColumnValue(columnNumber)){
			this.setValue(this.getColumnName(columnNumber), value);
		}
	}
	// 行set列
	public void setValue(String columnName, String value ){
		columnName = columnName.toUpperCase();
		if(existColumnValue(columnName)){
			ArrayList currentrow = coldata.get(columnName);
			// Replaces the value at the cursor row; the check above throws for an unknown column
			// or an off-row cursor.
			currentrow.set(currentPos, value);
		}
	}

	// 行get列
	public String getValue(String columnName){
		String result="";
		columnName = columnName.toUpperCase();
		if(existColumnValue(columnName)){
			ArrayList currentrow = coldata.get(columnName);
			result = (String) currentrow.get(currentPos);
			// A null or the literal text "NULL" (any case) comes back as an empty string.
			if(result==null||result.equalsIgnoreCase("NULL")) {
				result = "";
			}
		}
		return result;
	}
	public String getValue(int columnNumber) throws Exception{
		String result=null;
		// An invalid number throws rather than leaving the null result.
		if(existColumnValue(columnNumber)){
			result = this.getValue(this.getColumnName(columnNumber));
		}
		return result;
	}
	public ArrayList getValues(String columnName){
		columnName = columnName.toUpperCase();
		// Returns the live column list, so changes write through; an unknown name gives null.
		return coldata.get(columnName);
	}
	
	//获取插入标记的列数据
	public ArrayList getInsertMarkValues(String columnName){
		columnName = columnName.toUpperCase();
		ArrayList data=new ArrayList();
		ArrayList valdata = coldata.get(columnName);
		ArrayList sysdata = coldata.get(SYSCOL);
		if(valdata!=null){
			// Walks the marks in step with the column, for example marks [0,1,1] return the values
			// of rows 1 and 2; an unknown column yields an empty list.
			for(int i=0;i<sysdata.size();i++){
				String mark = (String) sysdata.get(i);
				if(_INSERT.equals(mark)){
					data.add(valdata.get(i));
				}
			}
		}
		return data;
	}
	
	//获取更新标记的列数据
	public ArrayList getUpdateMarkValues(String columnName){
		columnName = columnName.toUpperCase();
		ArrayList data=new ArrayList();
		ArrayList valdata = coldata.get(columnName);
		ArrayList sysdata = coldata.get(SYSCOL);
		if(valdata!=null){
			// Same parallel walk as the insert version, keeping rows marked _UPDATE.
			for(int i=0;i<sysdata.size();i++){
				String mark = (String) sysdata.get(i);
				if(_UPDATE.equals(mark)){
					data.add(valdata.get(i));
				}
			}
		}
		return data;
	}
	//获取删除标记的列数据
	public ArrayList getDeleteMarkValues(String columnName){
		columnName = columnName.toUpperCase();
		ArrayList data=new ArrayList();
		ArrayList valdata = coldata.get(columnName);
		ArrayList sysdata = coldata.get(SYSCOL);
		if(valdata!=null){
			// Same parallel walk, keeping rows marked _DELETE.
			for(int i=0;i<sysdata.size();i++){
				String mark = (String) sysdata.get(i);
				if(_DELETE.equals(mark)){
					data.add(valdata.get(i));
				}
			}
		}
		return data;
	}
	
	public int getColumnIndex(String columnName){
		// 循环字段信息获得目标字段
		int result = -1;
		// Case-insensitive search; returns -1 when absent, and index 0 is SYSCOL when it is
		// registered.
		for (int i=0;i<cols.size();i++) {
			WQLDataField field = cols.get(i);
			if (field.getEnname().equalsIgnoreCase(columnName)) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	private boolean existColumnValue(String columnName){
		boolean result=false;
		// 循环列信息获得目标列
		int nResult = -1;
		for (int i=0;i<cols.size();i++) {
			WQLDataField field = cols.get(i);
			if (field.getEnname().equalsIgnoreCase(columnName)) {
				nResult = i;
				break;
			}
		}
		// Failures throw WDKException, so whenever this returns, the result is true.
		if(-1==nResult){
			throw new WDKException("列"+columnName+"在当前" + tbname + "数据集中不存在");
		}else if (currentPos<0 || currentPos > rowCount -1){
			throw new WDKException("当前行" + currentPos + "超过最大值" + (rowCount -1) + "或小于0");
		}else{
			result=true;
		}
		return result;
	}
	
	private boolean existColumnValue(int columnNumber) {
		boolean result = false;
		if (columnNumber < 1 || columnNumber > this.colCount) {
			throw new WDKException("列序号" + columnNumber + "超过最大值" + this.colCount);
		}else{
			result=true;
		}
		return result;
	}

	// 1,2,3...
	public String getColumnName(int columnNumber) {
		// Indexes cols directly without a range check; 0 gives SYSCOL.
		return cols.get(columnNumber).getEnname();
	}
	
	public List<String> getColumnNames(){
		List<String> keyList = new ArrayList<String>();
		for(int i=0;i<cols.size();i++){
			keyList.add(cols.get(i).getEnname());
		}
		// Drops the system column; the caller gets a read-only copy of the names.
		keyList.remove(SYSCOL);
		return Collections.unmodifiableList(keyList);
	}
	
	public JSONObject toJSON() throws Exception {
		JSONObject dataobj = new JSONObject();
		dataobj.put("name", wo!=null?wo.getTbname():tbname);
		dataobj.put("totalCount", totalCount);
		JSONArray array = new JSONArray();
		// Rewinds and walks every row, leaving the cursor on the last row because the final next()
		// does not move it.
		this.first();
		int index=0;
		int size = this.getColCount();
		while(this.next()){
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("index", index);
			for(int i=1;i<=size;i++){
				String value = this.getValue(i);
				// Row keys are lower-cased, while the "columns" array keeps the names as stored.
				jsonobj.put(getColumnName(i).toLowerCase(), value);
			}
			array.add(index, jsonobj);
			index++;
		}
		//单独组装列信息
		JSONArray columnArray = new JSONArray();
		//从1开始，第0是系统列
		for(int j=1;j<=size;j++){
			columnArray.add(getColumnName(j));
		}
		dataobj.put("columns", columnArray);
		dataobj.put("datas", array);
		return dataobj;
	}
	
	public JSONArray getDataJSONArray() throws Exception{
		return this.toJSON().getJSONArray("datas");
	}

	/**
	 * Reads the cursor row, so it throws unless the cursor is on a row.
	 */
	public String println() throws Exception{
		StringBuffer sb = new StringBuffer();
		int size = this.getColCount();
		for(int j=1;j<=size;j++){
			sb.append(this.getColumnName(j)).append(":").append(this.getValue(j)).append(",");
		}
		return sb.toString();
	}

	//插入记录之前一定要调用此方法，否则后续的值无法设置!
	public void insert(){
		insert(true);
	}
	
	/**
	 * Appends an _INSERT mark and a null for each data column, then moves the cursor to the new
	 * row; for example rowCount 2 becomes 3 with the cursor at 2.
	 */
	public void insert(boolean isinitvalue) {
		ArrayList currentCol = coldata.get(SYSCOL);
		currentCol.add(_INSERT);
		for (int i =1;i<=this.colCount;i++) {
			String columnName = this.getColumnName(i);
			currentCol = coldata.get(columnName.toUpperCase());
			currentCol.add(null);
		}
		//当前行指向最后一行，所以是行count-1
		rowCount++;
		currentPos = rowCount-1;
		if(isinitvalue){
			for(int i=0;i<cols.size();i++){
				WQLDataField field = cols.get(i);
				String fieldname = field.getEnname();
				if(!SYSCOL.equals(fieldname)){
					// A primary key of type S_UUID gets a fresh WDK.getUUID(); other columns take
					// their default value when it is not empty.
					if("PK".equalsIgnoreCase(field.getParam()) && "S_UUID".equalsIgnoreCase(field.getType())){
						this.setValue(fieldname,WDK.getUUID());//主键必须添加UUID
					}else{
						String value = field.getDefaultvalue();
						if(!"".equals(value)){
							this.setValue(fieldname,value);
						}
					}
				}
			}
		}
	}

	public WQLObject getWo() {
		return wo;
	}

	public void setWo(WQLObject wo) {
		this.wo = wo;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getRowCount() {
		return rowCount;
	}
	
	//获取插入的行数
	public int getInsertMarkRowCount() {
		int count=0;
		ArrayList sysdata = coldata.get(SYSCOL);
		if(sysdata!=null){
			for(int i=0;i<sysdata.size();i++){
				String mark = (String) sysdata.get(i);
				if(_INSERT.equals(mark)){
					count++;
				}
			}
		}
		return count;
	}
	//获取更新的行数
	public int getUpdateMarkRowCount() {
		int count=0;
		ArrayList sysdata = coldata.get(SYSCOL);
		if(sysdata!=null){
			for(int i=0;i<sysdata.size();i++){
				String mark = (String) sysdata.get(i);
				if(_UPDATE.equals(mark)){
					count++;
				}
			}
		}
		return count;
	}
	//获取删除的行数
	public int getDeleteMarkRowCount() {
		int count=0;
		ArrayList sysdata = coldata.get(SYSCOL);
		if(sysdata!=null){
			for(int i=0;i<sysdata.size();i++){
				String mark = (String) sysdata.get(i);
				if(_DELETE.equals(mark)){
					count++;
				}
			}
		}
		return count;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}
	
	//设置当前行标记为插入
	public void setInsertMark() throws Exception{
		if ((currentPos < 0) || (currentPos >= rowCount)) {
			throw new Exception("当前行" + currentPos + "超过最大值" + (rowCount -1) + "或小于0");
		}
		ArrayList markInfos = coldata.get(SYSCOL);
		// Removing and re-adding at the same index keeps the mark list aligned with the data
		// columns; values are untouched.
		markInfos.remove(currentPos);
		markInfos.add(currentPos, _INSERT);
	}
	
	//设置当前行标记为更新
	public void setUpdateMark() throws Exception{
		if ((currentPos < 0) || (currentPos >= rowCount)) {
			throw new Exception("当前行" + currentPos + "超过最大值" + (rowCount -1) + "或小于0");
		}
		ArrayList markInfos = coldata.get(SYSCOL);
		// Same replace-in-place of the cursor row's mark, here with _UPDATE.
		markInfos.remove(currentPos);
		markInfos.add(currentPos, _UPDATE);
	}
	
	//设置当前行标记为删除
	public void setDeleteMark() throws Exception{
		if ((currentPos < 0) || (currentPos >= rowCount)) {
			throw new Exception("当前行" + currentPos + "超过最大值" + (rowCount -1) + "或小于0");
		}
		ArrayList markInfos = coldata.get(SYSCOL);
		// Same replace-in-place, with _DELETE; the row stays in the data until its marked values
		// are read.
		markInfos.remove(currentPos);
		markInfos.add(currentPos, _DELETE);
	}
	
	public String getMark(){
		ArrayList markInfos = coldata.get(SYSCOL);
		// No range check, so a cursor at -1 makes ArrayList.get throw IndexOutOfBoundsException.
		return (String)markInfos.get(currentPos);
	}
	
	public ArrayList<String> getPrimaryKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		for (int i=0;i<this.cols.size();i++) {
			WQLDataField field = cols.get(i);
			// Any param containing "PK" counts; a null param is treated as empty, and names are
			// returned lower-case.
			String param = field.getParam()==null?"":field.getParam().toUpperCase();
			if(param.indexOf("PK")>-1){
				keys.add(field.getEnname().toLowerCase());
			}
		}
		return keys;
	}
	
	public boolean locate(WQLData wd) throws Exception{
		boolean result=false;
		this.first();
		ArrayList<String> keys = this.getPrimaryKeys();
		int keySize = keys.size();
		// Skips inserted rows and succeeds on the first row whose every key matches wd's current
		// row, ignoring case, leaving the cursor there; with no key columns the first non-inserted
		// row matches. wd's cursor must be on a row, since its getValue throws otherwise.
		while(this.next()){
			//排除新增行
			if(_INSERT.equalsIgnoreCase(this.getMark())){
				continue;
			}
			//主键全部相同，判断记录重复
			boolean flag = true;
			for(int i=0;i<keySize;i++){
				String keyName = keys.get(i);
				String value = this.getValue(keyName);
				if(!(value!=null && value.equalsIgnoreCase(wd.getValue(keyName)))){
					flag = false;
				}
			}
			//如果该行主键全部相同，则判断重复，跳出
			if(flag){
				result = true;
				break;
			}
		}
		return result;
	}
	
	//设置当前行标记为更新
	public void edit() throws Exception{
		// Marks the cursor row for update exactly as setUpdateMark does.
		this.setUpdateMark();
	}
	
}
