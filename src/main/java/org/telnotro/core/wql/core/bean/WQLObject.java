/*
 * Turns a table definition (a list of XLSTableRow columns) into generated WQL script lines for
 * select, paged select, key lookup, insert, update and delete, and runs each script through a WO
 * built from those lines. The constructor derives the field list, the upper-case field map and the
 * join map from the columns' module settings. The make* methods read that state to write SELECT
 * lists, LEFT JOINs and input declarations. The trans* helpers rewrite caller conditions,
 * qualifying field names and turning each "?" into a numbered input. Each public operation builds
 * its script, creates a WO, applies the hint, binds parameters and returns the processed
 * ResultBean.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BasicDynaBean;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.env.base.BaseContext;
import org.telnotro.core.util.uJson;
import org.telnotro.core.util.uLogger;
import org.telnotro.core.util.uString;
import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.engine.WQLFun;
import org.telnotro.core.wql.core.engine.object.WO;

/**
 * Instances are registered in WQLCore.wqlobjectMap, and getWQLObject hands callers the result of
 * WDK.cloneObject on them. Each public operation replaces the wo field with a WO of its own.
 */
public class WQLObject implements Serializable, Cloneable {
    
    private static final long serialVersionUID = 3512111887957792224L;
    
    private static uLogger logger = new uLogger(WQLObject.class.getName());
    
    /**
     * Table name written into the FROM, INSERT, UPDATE and DELETE text. Upper-cased, it also forms
     * the WO name after a "Q" (reads) or "U" (writes) prefix.
     */
    private String tbname;
    /**
     * Column definitions in table order. Insert, update and delete scripts and all primary-key
     * conditions iterate this list, while SELECT lists use fields instead.
     */
    private List<XLSTableRow> cols;
    
    /**
     * Alias of the main table in every generated SELECT and LEFT JOIN condition. Joined module
     * tables get T1, T2 and so on from expandField, so they never collide with it. The field is
     * static, so every instance shares it.
     */
    private static String tbalias = "T0";
    /**
     * Each base column's field followed directly by that column's extension fields, in column
     * order. It drives the full SELECT list and the expanded-value pass whenever activeFieldSet is
     * empty.
     */
    private List<WQLDataField> fields = new ArrayList<WQLDataField>();
    /**
     * Fields keyed by upper-case English name; getField and existField upper-case the name before
     * looking here. A later field with the same upper-case name replaces the earlier map entry
     * while both stay in fields.
     */
    private Map<String, WQLDataField> fieldMap = new HashMap<String, WQLDataField>();

    /**
     * Maps a join alias (T1, T2, ...) to a two-entry map: "sourcefield", the main-table column,
     * and "mb", the WQLModule. Each resolved module setting adds one entry, and the make* methods
     * emit one LEFT JOIN per entry whose module canJoin(). Being a HashMap, it does not guarantee
     * that joins come out in insertion order.
     */
    private Map<String, Map<String, Object>> joinMap = new HashMap<String, Map<String, Object>>();
    
    /**
     * Optional subset of field names for the SELECT list and for post-processing of query results.
     * Names are upper-cased before lookup, and unknown names are skipped. An empty set, or null,
     * means all fields, because every reader checks for both.
     */
    private Set<String> activeFieldSet = new HashSet<String>();

    /**
     * A null or empty value means no FORCE INDEX clause, as hasIdx decides. The hint_type below
     * uses "0" for master and "1" for slave. Any other value, including the default "", leaves the
     * WO hint untouched in setWOHint.
     */
    private String idx_name = "";//FORCE INDEX
    /*
     * 0 会全部转换成主表
     * 1 会全部转换成从表
     */
    private String hint_type = "";//0=master,1=slave
    
    /**
     * WO of the most recent operation. Each public operation assigns a new one before calling
     * setWOHint, which does nothing while this is null.
     */
    private WO wo;
    
    /**
     * Builds the field views from the columns. Each column becomes a field aliased T0. When its
     * module text is not blank, expandField adds extension fields and join entries right after it.
     * Example: if column DEPT has module text "DEPTMOD" and WQLModule resolves that code, the
     * fields are DEPT (T0) and DEPTNAME (T1), and joinMap gains entry T1.
     */
    public WQLObject(String tbname, ArrayList<XLSTableRow> cols){
        this.tbname = tbname;
        this.cols = cols;
        fields.clear();
        fieldMap.clear();
        for ( int i = 0; i < this.cols.size(); i++){
            XLSTableRow col = this.cols.get(i);
            WQLDataField row = new WQLDataField(col);
            row.setTablealias(tbalias);
            // Keyed by the upper-cased column name so that getField matches regardless of case;
            // the field itself keeps the name as the column gives it.
            fieldMap.put(col.getEnname().toUpperCase(), row);
            fields.add(row);
            // getModule() is trimmed without a null check, so every column must supply non-null
            // module text.
            if (!"".equals(col.getModule().trim())){
                List<HashMap<String, Object>> extFields = expandField(col);
                for ( int j = 0; j < extFields.size(); j++){
                    HashMap<String, Object> map = extFields.get(j);
                    // Extension fields have no XLSTableRow of their own. They take the computed
                    // name, label, module, join alias and name column, and keep the base column in
                    // sourcefield so the SELECT and id2name passes can read the stored code.
                    WQLDataField extrow = new WQLDataField();
                    extrow.setExpand(true);
                    extrow.setEnname(map.get("enname").toString());
                    extrow.setCnname(map.get("cnname").toString());
                    extrow.setModule(map.get("module").toString());
                    extrow.setSourcefield(col.getEnname());//来源数据库字段
                    extrow.setNamefield(map.get("namefield").toString());//显示名称字段
                    extrow.setTablealias(map.get("tablealias").toString());
                    fieldMap.put(extrow.getEnname().toUpperCase(), extrow);
                    fields.add(extrow);
                }
            }
        }
    }
        
    /**
     * Parses the column's module text, upper-cased and split on ";", into extension-field
     * descriptors. Each entry is a module code with an optional bracketed list. No brackets, or
     * empty brackets, give one field ENNAME+"NAME" that uses the module's name column. A list
     * gives one field per comma item: either a bare new field name using the module's name column,
     * or "X AS Y", exposing column X as Y. Each resolved entry registers one join alias; unknown
     * codes are logged and produce nothing.
     */
    private List<HashMap<String, Object>> expandField(XLSTableRow col){
        int extcount = 0;
        String jointablealias = "";
        ArrayList<HashMap<String,  Object>> list = new ArrayList<HashMap<String,  Object>>();
        // Greedy match: everything from the first "[" to the last "]" in an entry is taken as the
        // list, so one entry holds at most one bracketed list.
        String regEx= "\\[.*\\]";
        // Upper-casing here makes module codes and listed names upper-case. It also lets the AS
        // split below match a lower-case "as" in the settings.
        String[] Modules = col.getModule().toUpperCase().split(";");
        for (int j = 0; j < Modules.length; j++ ){
            String Module = Modules[j].trim();
            String ext = "";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(Module);
            if (m.find()) {
                // Brackets are stripped from the matched text, and the match is removed from the
                // entry to leave the bare code. For example, "ORG[CODE, FULLNM AS ORGFULL]" gives
                // the code ORG and the list "CODE, FULLNM AS ORGFULL".
                ext = m.group(0).replaceAll("\\[", "").replaceAll("\\]", "").trim();
                Module = Module.replaceAll(regEx, "").trim();
            
                WQLModule mb = WQLModule.getWQLModule(Module);
                if (mb != null){
                    if ("".equals(ext)){
                        // The alias is T plus the join count after adding, so the first join of
                        // the object is T1 and the second T2. Numbering continues across all
                        // columns because joinMap belongs to the whole object.
                        jointablealias = new StringBuilder("T").append(joinMap.size() + 1).toString();
                        Map<String, Object> mbMap = new HashMap<String, Object>();
                        mbMap.put("sourcefield", col.getEnname());
                        mbMap.put("mb", mb);
                        joinMap.put(jointablealias, mbMap);

                        HashMap<String,  Object> map = new HashMap<String,  Object>();
                        map.put("mb", mb);
                        map.put("module", Module);
                        map.put("namefield", mb.getNamefield());
                        map.put("enname", new StringBuilder(col.getEnname()).append("NAME").toString());
                        map.put("cnname", new StringBuilder(String.valueOf(col.getCnname())).append("值").toString());
                        map.put("tablealias", jointablealias);
                        list.add(map);
                    }else{
                        jointablealias = new StringBuilder("T").append(joinMap.size() + 1).toString();
                        Map<String, Object> mbMap = new HashMap<String, Object>();
                        mbMap.put("sourcefield", col.getEnname());
                        mbMap.put("mb", mb);
                        joinMap.put(jointablealias, mbMap);
                        
                        // This local array shadows the instance field fields inside the block; it
                        // holds the comma items of the list.
                        String[] fields = ext.split(",");
                        for ( int k = 0; k < fields.length; k++){
                            String field = fields[k].trim();
                            if (!"".equals(field)){
                                // Splits on AS surrounded by whitespace. One part means a bare
                                // name; two parts mean source column AS exposed name.
                                String[] names = field.split("\\s+AS\\s+");
                                if (names.length == 1){//MODULE:<enname>
                                    // extcount counts bare items across all entries of this column
                                    // and numbers their labels _扩展1, _扩展2 and so on. An AS item
                                    // reuses the current count without raising it. For example,
                                    // "[A, B AS C]" labels A with _扩展1 and C with _扩展1 as well.
                                    extcount ++;
                                    HashMap<String,  Object> map = new HashMap<String,  Object>();
                                    map.put("mb", mb);
                                    map.put("module", Module);
                                    map.put("namefield", mb.getNamefield());
                                    map.put("enname", names[0].trim());
                                    map.put("cnname", new StringBuilder(String.valueOf(col.getCnname())).append("_扩展").append(extcount).toString());
                                    map.put("tablealias", jointablealias);
                                    list.add(map);
                                }else{//MODULE:<field1>AS<ename>
                                    HashMap<String,  Object> map = new HashMap<String,  Object>();
                                    map.put("mb", mb);
                                    map.put("module", Module);
                                    map.put("namefield", names[0].trim());
                                    map.put("enname", names[1].trim());
                                    map.put("cnname", new StringBuilder(String.valueOf(col.getCnname())).append("_扩展").append(extcount).toString());                                  
                                    map.put("tablealias", jointablealias);
                                    list.add(map);
                                }
                            }
                        }
                    }
                }else{
                    // A bracketed entry whose code does not resolve is logged, and its list is
                    // ignored.
                    logger.errorWithNoException(new StringBuilder("数据表【").append(this.tbname).append("】字段【").append(col.getEnname()).append("】设置的解析代码【").append(Module).append("】不存在！").toString());
                } 
            }else{
                // An entry without brackets yields the same single NAME field as the empty-bracket
                // case.
                WQLModule mb = WQLModule.getWQLModule(Module);
                if (mb != null){
                    jointablealias = new StringBuilder("T").append(joinMap.size() + 1).toString();
                    Map<String, Object> mbMap = new HashMap<String, Object>();
                    mbMap.put("sourcefield", col.getEnname());
                    mbMap.put("mb", mb);
                    joinMap.put(jointablealias, mbMap);
                    
                    HashMap<String,  Object> map = new HashMap<String,  Object>();
                    map.put("mb", mb);
                    map.put("module", Module);
                    map.put("namefield", mb.getNamefield());
                    map.put("enname", new StringBuilder(col.getEnname()).append("NAME").toString());
                    map.put("cnname", new StringBuilder(String.valueOf(col.getCnname())).append("值").toString());
                    map.put("tablealias", jointablealias);
                    list.add(map);
                }else{
                    logger.errorWithNoException(new StringBuilder("数据表【").append(this.tbname).append("】字段【").append(col.getEnname()).append("】设置的解析代码【").append(Module).append("】不存在！").toString());
                }
            }
        }
        return list;
    }
    
    /**
     * Translates the condition with alias-qualified names. It collects one generated argument name
     * per "?" into whereArgNames, which the caller passes in and later reads to bind values. It
     * throws when there are more placeholders than whereArgs values; extra values are ignored. A
     * null whereArgNames is replaced by a local list, so the caller never sees the names.
     */
    public ArrayList<String> makeQuery(String whereClause, String[] whereArgs, String orderby, ArrayList<String> whereArgNames) throws WDKException{
    	if (whereArgNames==null){
    		whereArgNames = new ArrayList<String>();
    	}
        String transwhereClause = transWhereclauseSQL(whereClause, true, whereArgNames);
        if ( whereArgNames.size() > (whereArgs==null?0:whereArgs.length) ){
            logger.errorWithNoException("查询条件参数值不足！");
            logger.errorWithNoException("查询条件："+whereClause);
            throw new WDKException("查询条件参数值不足，查询条件："+whereClause+"，条件值："+(whereArgs==null?"[]":whereArgs.toString()));
        }
        // The order text is also translated with alias-qualified names; expanded fields sort by
        // their source column.
        return makeQuery(transwhereClause, whereArgNames, transOrderbySQL(orderby, true));
    }
    
    /**
     * Writes the query script as one list item per line: section headers, an s_string input per
     * argument name, then QUERY, SELECT, ENDSELECT and ENDQUERY. An empty condition or order
     * string leaves out its WHERE or ORDER BY line. Both strings come from the trans* helpers,
     * which return "" for null or empty input.
     */
    private ArrayList<String> makeQuery(String whereClause, ArrayList<String> whereArgNames, String orderby){
        int i;
        ArrayList<String> ls = new ArrayList<String>();
        // Every make* method emits these bracketed section headers in this fixed order, and always
        // leaves the 临时表 and 临时变量 sections empty.
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        
        //输入数据结构定义
        for ( i = 0; i < whereArgNames.size(); i++ ){
            // Each collected argument is declared as s_string, whatever the type of the column it
            // is compared with.
            ls.add( "  输入."+ whereArgNames.get(i) +"                 TYPEAS\t\ts_string");
        }
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "  QUERY");
        ls.add( "    SELECT");
        
        // With an active subset, i counts written columns rather than loop passes, so only columns
        // after the first one actually written get a comma. Names not found in fieldMap are
        // skipped, and column order follows the set's iteration order.
        if (activeFieldSet != null && activeFieldSet.size() > 0){
            Iterator<String> it = activeFieldSet.iterator();
            for ( i = 0; it.hasNext(); ) {
                String fieldname = it.next();
                fieldname = fieldname.toUpperCase();
                if (fieldMap.containsKey(fieldname)){
                    WQLDataField field = fieldMap.get(fieldname);
                    // An expanded join field selects the joined table's name column under the
                    // expanded name. Any other expanded field selects the raw source column under
                    // that name, and query later replaces the value through id2name.
                    if (field.isExpand()){
                        if (field.isJoinfield()){
                            ls.add((i>0?",":"") + field.getTablealias() + "." + field.getNamefield() + " as " + field.getEnname());
                        }else{
                            ls.add((i>0?",":"") + tbalias + "." + field.getSourcefield() + " as " + field.getEnname());
                        }
                    }else{
                        ls.add((i>0?",":"") + tbalias + "." + field.getEnname());
                    }
                    i++;
                }  
            }
        }else{
            // Without a subset every field is selected and i is the list index, so the first field
            // never carries a leading comma.
            for ( i = 0; i < fields.size(); i++ ) {
                WQLDataField field = fields.get(i);
                if (field.isExpand()){
                    if (field.isJoinfield()){
                        ls.add((i>0?",":"") + field.getTablealias() + "." + field.getNamefield() + " as " + field.getEnname());
                    }else{
                        ls.add((i>0?",":"") + tbalias + "." + field.getSourcefield() + " as " + field.getEnname());
                    }
                }else{
                    ls.add((i>0?",":"") + tbalias + "." + field.getEnname());
                }         
            }
        }
        
        ls.add( "    FROM " + this.tbname + " " + tbalias );
        
        // The FORCE INDEX text goes right after the FROM line and before any join.
        if ( hasIdx() ){
            String idxsql = getIdx();
            ls.add(idxsql);
        }
        
        // One LEFT JOIN per join alias whose module canJoin(), matching the source column to the
        // module's value column. For example, alias T1, source DEPT, data source ORGTAB and value
        // column ID give "  LEFT JOIN ORGTAB T1 ON T0.DEPT=T1.ID". A non-empty module filter is
        // added after AND, translated with the join alias by the data source's WQLObject;
        // getWQLObject throws if that table is not registered.
        Iterator<Map.Entry<String, Map<String, Object>>> it = joinMap.entrySet().iterator();
        for( ; it.hasNext() ; ) {   
            Map.Entry<String, Map<String, Object>> entry = it.next();
            String alias = entry.getKey();
            Map<String, Object> mbMap = entry.getValue();
            String sourcefield = (String)mbMap.get("sourcefield");
            WQLModule mb = (WQLModule)mbMap.get("mb");
            if (mb.canJoin()){
                    ls.add("  LEFT JOIN " + mb.getDatasource() + " " + alias + " ON " + tbalias + "." + sourcefield + "=" + alias + "." + mb.getValuefield());
                    if ( !"".equals(mb.getFilter().trim())){
                    WQLObject mbWO = WQLObject.getWQLObject(mb.getDatasource());
                    ls.add(" AND " + mbWO.transWhereclauseSQL(mb.getFilter(), alias));
                }
            }
        }
        
        if ( !"".equals(whereClause) ){
            ls.add( "    WHERE " + whereClause);
        }
        
        if ( !"".equals(orderby) ){
            ls.add( "    ORDER BY " + orderby);
        }
        ls.add( "    ENDSELECT");
        ls.add( "  ENDQUERY");
        return ls;
    }
    
    /**
     * Applies the same placeholder check as makeQuery, but the order is not put into the script:
     * pagequery hands it to the WO separately.
     */
    public ArrayList<String> makePageQuery(String whereClause, String[] whereArgs, String orderby, ArrayList<String> whereArgNames) throws WDKException{
        if (whereArgNames==null){
            whereArgNames = new ArrayList<String>();
        }
        String transwhereClause = transWhereclauseSQL(whereClause, true, whereArgNames);
        if ( whereArgNames.size() > (whereArgs==null?0:whereArgs.length) ){
            logger.errorWithNoException("查询条件参数值不足！");
            logger.errorWithNoException("查询条件："+whereClause);
            throw new WDKException("查询条件参数值不足，查询条件："+whereClause+"，条件值："+(whereArgs==null?"[]":whereArgs.toString()));
        }
        return makePageQuery(transwhereClause, whereArgNames);
    }
    
    /**
     * Same script as the private makeQuery, except that the block keyword is
     * PAGEQUERY/ENDPAGEQUERY and no ORDER BY line is written.
     */
    private ArrayList<String> makePageQuery(String whereClause, ArrayList<String> whereArgNames){
        int i;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        
        //输入数据结构定义
        for ( i = 0; i < whereArgNames.size(); i++ ){
            ls.add( "  输入."+ whereArgNames.get(i) +"                 TYPEAS\t\ts_string");
        }
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "  PAGEQUERY");
        ls.add( "    SELECT");
        
        // The SELECT list, the comma placement, the FORCE INDEX line and the joins below follow
        // the same steps as makeQuery.
        if (activeFieldSet != null && activeFieldSet.size() > 0){
            Iterator<String> it = activeFieldSet.iterator();
            for ( i = 0; it.hasNext(); ) {
                String fieldname = it.next();
                fieldname = fieldname.toUpperCase();
                if (fieldMap.containsKey(fieldname)){
                    WQLDataField field = fieldMap.get(fieldname);
                    if (field.isExpand()){
                        if (field.isJoinfield()){
                            ls.add((i>0?",":"") + field.getTablealias() + "." + field.getNamefield() + " as " + field.getEnname());
                        }else{
                            ls.add((i>0?",":"") + tbalias + "." + field.getSourcefield() + " as " + field.getEnname());
                        }
                    }else{
                        ls.add((i>0?",":"") + tbalias + "." + field.getEnname());
                    }
                    i++;
                }  
            }
        }else{
            for ( i = 0; i < fields.size(); i++ ) {
                WQLDataField field = fields.get(i);
                if (field.isExpand()){
                    if (field.isJoinfield()){
                        ls.add((i>0?",":"") + field.getTablealias() + "." + field.getNamefield() + " as " + field.getEnname());
                    }else{
                        ls.add((i>0?",":"") + tbalias + "." + field.getSourcefield() + " as " + field.getEnname());
                    }
                }else{
                    ls.add((i>0?",":"") + tbalias + "." + field.getEnname());
                }         
            }
        }
        
        ls.add( "    FROM " + this.tbname + " " + tbalias );
        
        if ( hasIdx() ){
            String idxsql = getIdx();
            ls.add(idxsql);
        }
        
        Iterator<Map.Entry<String, Map<String, Object>>> it = joinMap.entrySet().iterator();
        for( ; it.hasNext() ; ) {   
            Map.Entry<String, Map<String, Object>> entry = it.next();
            String alias = entry.getKey();
            Map<String, Object> mbMap = entry.getValue();
            String sourcefield = (String)mbMap.get("sourcefield");
            WQLModule mb = (WQLModule)mbMap.get("mb");
            if (mb.canJoin()){
                ls.add("  LEFT JOIN " + mb.getDatasource() + " " + alias + " ON " + tbalias + "." + sourcefield + "=" + alias + "." + mb.getValuefield());
                if ( !"".equals(mb.getFilter().trim())){
                    WQLObject mbWO = WQLObject.getWQLObject(mb.getDatasource());
                    ls.add(" AND " + mbWO.transWhereclauseSQL(mb.getFilter(), alias));
                }
            }
        }
        
        if ( !"".equals(whereClause) ){
            ls.add( "    WHERE " + whereClause);
        }
        ls.add( "    ENDSELECT");
        ls.add( "  ENDPAGEQUERY");
        return ls;
    }

    /**
     * Writes a lookup by primary key. Each key column is declared as an input of its own column
     * type and matched in WHERE. All fields are selected and all joins written, whatever
     * activeFieldSet holds, and no FORCE INDEX is added.
     */
    private ArrayList<String> makeRetrieve(){
        int i;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        
        //输入数据结构定义
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (xstr.isPrimaryKey()){
                ls.add( "  输入."+ xstr.getEnname().toUpperCase() +"\tTYPEAS\t\t"+ xstr.getType());
            }
        }
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "  QUERY");
        ls.add( "    SELECT");
        for ( i = 0; i < fields.size(); i++ ) {
            WQLDataField field = fields.get(i);
            if (field.isExpand()){
                if (field.isJoinfield()){
                    ls.add((i>0?",":"") + field.getTablealias() + "." + field.getNamefield() + " as " + field.getEnname());
                }else{
                    ls.add((i>0?",":"") + tbalias + "." + field.getSourcefield() + " as " + field.getEnname());
                }
            }else{
                ls.add((i>0?",":"") + tbalias + "." + field.getEnname());
            }      
        }
        
        ls.add( "    FROM " + this.tbname + " " + tbalias );
        
        Iterator<Map.Entry<String, Map<String, Object>>> it = joinMap.entrySet().iterator();
        for( ; it.hasNext() ; ) { 
            Map.Entry<String, Map<String, Object>> entry = it.next();
            String alias = entry.getKey();
            Map<String, Object> mbMap = entry.getValue();
            String sourcefield = (String)mbMap.get("sourcefield");
            WQLModule mb = (WQLModule)mbMap.get("mb");
            if (mb.canJoin()){
                    ls.add("  LEFT JOIN " + mb.getDatasource() + " " + alias + " ON " + tbalias + "." + sourcefield + "=" + alias + "." + mb.getValuefield());
                    if ( !"".equals(mb.getFilter().trim())){
                    WQLObject mbWO = WQLObject.getWQLObject(mb.getDatasource());
                    ls.add(" AND " + mbWO.transWhereclauseSQL(mb.getFilter(), alias));
                }
            }
        }

        // WHERE 1=1 lets every key condition, including the first, start with AND. A table with no
        // key columns therefore gets no filter at all.
        ls.add( "    WHERE 1=1");
        
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (xstr.isPrimaryKey()){
                // Example: key columns ID and TYPE give " AND T0.ID = 输入.ID " and " AND T0.TYPE =
                // 输入.TYPE ".
                ls.add(" AND " + tbalias + "." + xstr.getEnname() + " = 输入." + xstr.getEnname() + " ");
            }
        }
        
        ls.add( "    ENDSELECT");
        ls.add( "  ENDQUERY");
        return ls;
    }
    
    /**
     * Writes a batch insert: an input count plus one array input NAME_ARR per column, and a LOOP
     * over count whose INSERT lists every column with its current array element. insert(WQLData)
     * binds count and the arrays under these names.
     */
    private ArrayList<String> makeWQLDataInsert(){
        int i;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        ls.add( "  输入.count\t\t\t\t\t\tTYPEAS\t\tn_int");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            ls.add( "  输入明细."+ xstr.getEnname().toUpperCase() +"_ARR\tTYPEAS\t\t" + xstr.getType());
        }
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "  LOOP 输入.count");
        ls.add( "    INSERT INTO " + this.tbname + " ( ");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            // Every column after the first gets a comma prefix, which keeps the column list and
            // the VALUES list aligned by position.
            ls.add((i>0?"    ,":"    ") + xstr.getEnname());
        }
        ls.add( "    ) VALUES (");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            ls.add((i>0?"    ,":"    ") + "输入明细."+ xstr.getEnname() +"_ARR ");
        }
        ls.add( "    )");
        ls.add( "    ENDINSERT");
        ls.add( "  ENDLOOP");
        return ls;
    }
    
    /**
     * Writes a one-row insert from the map's keys; only keys that getCol resolves become inputs,
     * columns and values. All three passes walk the same unchanged key set, so the inputs, the
     * column list and the VALUES list line up by position. If no key resolves, the INSERT gets an
     * empty column list.
     */
    @SuppressWarnings({ "rawtypes" })
	public ArrayList<String> makeValueMapInsert(HashMap values){
        int count=0;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        
        Set keyset = values.keySet();
        Iterator<String> it = keyset.iterator();
        for ( ; it.hasNext(); ){
            String colname = it.next();
            XLSTableRow col = getCol(colname);
            if (col!=null){
                ls.add("  输入."+ col.getEnname().toUpperCase() +" TYPEAS\t\t"+ col.getType() );
            }
        }
        
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "    INSERT INTO " + this.tbname + " ( ");
        // The comma depends on count, not on the iteration, so a skipped key at the start does not
        // leave a leading comma.
        for ( count = 0, it = keyset.iterator(); it.hasNext(); ){
            String colname = it.next();
            XLSTableRow col = getCol(colname);
            if (col!=null){
                ls.add((count>0?"    ,":"    ") + col.getEnname());
                count++;
            }
        }
        ls.add( "    ) VALUES (");
        for ( count = 0, it = keyset.iterator(); it.hasNext();  ) {
            String colname = it.next();
            XLSTableRow col = getCol(colname);
            if (col!=null){
                ls.add((count>0?"    ,":"    ") + "输入."+ col.getEnname().toUpperCase() );
                count++;
            }
        }
        ls.add( "    )");
        ls.add( "    ENDINSERT");
        return ls;
    }
    
    /**
     * Names are translated without the alias (isfullname false) because the DELETE names the table
     * without T0. The same placeholder count check applies, but nothing is logged before the
     * throw.
     */
    public ArrayList<String> makeDelete(String whereClause, String[] whereArgs, ArrayList<String> whereArgNames) throws WDKException{
        if (whereArgNames==null){
            whereArgNames = new ArrayList<String>();
        }
        String transwhereClause = transWhereclauseSQL(whereClause, false, whereArgNames);
        if ( whereArgNames.size() > (whereArgs==null?0:whereArgs.length) ){
            throw new WDKException("删除条件参数值不足，删除条件："+whereClause+"，条件值："+(whereArgs==null?"[]":whereArgs.toString()));
        }
        return makeDelete(transwhereClause, whereArgNames);
    }
    
    /**
     * WHERE is always written with the translated condition, even when that condition is empty.
     */
    private ArrayList<String> makeDelete(String whereClause, ArrayList<String> whereArgNames){
        int i;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        
        for ( i = 0; i < whereArgNames.size(); i++ ){
            ls.add( "  输入."+ whereArgNames.get(i) +"                 TYPEAS\t\ts_string");
        }
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "    DELETE FROM " + this.tbname);
        ls.add( "    WHERE " + whereClause);
        ls.add( "    ENDDELETE");
        return ls;
    }

    /**
     * Writes a batch delete keyed by primary-key columns only: one array input per key column, and
     * for each loop pass a WHERE that ANDs each key with its element. Example: keys ID and TYPE
     * give "ID = 输入明细.ID_ARR " followed by " AND TYPE = 输入明细.TYPE_ARR ".
     */
    private ArrayList<String> makeWQLDataDelete(){
        int count = 0;
        int i;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        ls.add( "  输入.count\t\t\t\t\t\tTYPEAS\t\tn_int");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (xstr.isPrimaryKey()){
                ls.add( "  输入明细."+ xstr.getEnname().toUpperCase() +"_ARR\tTYPEAS\t\t" + xstr.getType());
            }
        }
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "  LOOP 输入.count");
        ls.add( "    DELETE FROM " + this.tbname );
        ls.add( "    WHERE ");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (xstr.isPrimaryKey()){
                ls.add((count>0?" AND ":"") + xstr.getEnname() + " = 输入明细."+xstr.getEnname()+"_ARR ");
                count++;
            }
        }
        ls.add( "    ENDDELETE");
        ls.add( "  ENDLOOP");
        return ls;
    }
    
    /**
     * Writes a batch update: all columns are declared as arrays, SET assigns every non-key column
     * and WHERE matches every key column, each from the current loop element. The counter restarts
     * at zero so that SET commas and WHERE ANDs are placed independently.
     */
    private ArrayList<String> makeWQLDataUpdate(){
        int count = 0;
        int i;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        ls.add( "  输入.count\t\t\t\t\t\tTYPEAS\t\tn_int");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            ls.add( "  输入明细."+ xstr.getEnname().toUpperCase() +"_ARR\tTYPEAS\t\t" + xstr.getType());
        }
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "  LOOP 输入.count");
        ls.add( "    UPDATE " + this.tbname + " SET");
        for ( count = 0, i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (!xstr.isPrimaryKey()){
                ls.add((count>0?",":"") + xstr.getEnname() + " = 输入明细."+xstr.getEnname()+"_ARR ");
                count++;
            }
        }
        ls.add( "    WHERE ");
        for ( count = 0, i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (xstr.isPrimaryKey()){
                ls.add((count>0?" AND ":"") + xstr.getEnname() + " = 输入明细."+xstr.getEnname()+"_ARR ");
                count++;
            }
        }
        ls.add( "    ENDUPDATE");
        ls.add( "  ENDLOOP");
        return ls;
    }
    
    /**
     * Like makeDelete, this translates names without the alias because the UPDATE has no T0 alias,
     * and it throws when there are too few values.
     */
    public ArrayList<String> makeValueMapUpdate(HashMap values, String whereClause, String[] whereArgs, ArrayList<String> whereArgNames) throws WDKException{
        if (whereArgNames==null){
            whereArgNames = new ArrayList<String>();
        }
        String transwhereClause = transWhereclauseSQL(whereClause, false, whereArgNames);
        if ( whereArgNames.size() > (whereArgs==null?0:whereArgs.length) ){
            throw new WDKException("更新条件参数值不足，更新条件："+whereClause+"，条件值："+(whereArgs==null?"[]":whereArgs.toString()));
        }
        return makeValueMapUpdate(values, transwhereClause, whereArgNames);
    }
    
    /**
     * Declares value inputs named after each resolved column in upper case, followed by the
     * wherearg inputs, all under 输入. SET assigns each resolved key's column from its input.
     * update(HashMap, ...) binds both groups under exactly these names.
     */
    @SuppressWarnings({ "rawtypes" })
	private ArrayList<String> makeValueMapUpdate(HashMap values, String whereClause, ArrayList<String> whereArgNames){
        int i,count=0;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        
        Set keyset = values.keySet();
        Iterator<String> it = keyset.iterator();
        for ( ; it.hasNext(); ){
            String colname = it.next();
            XLSTableRow col = getCol(colname);
            if (col!=null){
                ls.add("  输入."+ col.getEnname().toUpperCase() +" TYPEAS\t\t"+ col.getType() );
            }
        }
        for ( i = 0; i < whereArgNames.size(); i++ ){
            ls.add( "  输入."+ whereArgNames.get(i) +"                 TYPEAS\t\ts_string");
        }
        
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        ls.add( "    UPDATE " + this.tbname + " SET");
        for ( count = 0, it = keyset.iterator(); it.hasNext(); ){
            String colname = it.next();
            XLSTableRow col = getCol(colname);
            if (col!=null){
                ls.add((count>0?",":"") + col.getEnname() + " = 输入."+col.getEnname().toUpperCase() );
                count++;
            }
        }
        ls.add( "    WHERE " + whereClause);
        ls.add( "    ENDUPDATE");
        return ls;
    }
    
    /**
     * Writes one script with three loops that run in order insert, update, delete. Each loop uses
     * its own count and its own INSERT_, UPDATE_ or DELETE_ prefixed arrays, and delete arrays
     * exist only for key columns. updateAll binds the three counts and the arrays to match.
     */
    private ArrayList<String> makeUpdateAll(){
        int count = 0;
        int i;
        ArrayList<String> ls = new ArrayList<String>();
        ls.add( "[交易说明]");
        ls.add( "[数据库]");
        ls.add( "[IO定义]");
        ls.add( "  输入.insertcount\t\t\t\t\t\tTYPEAS\t\tn_int");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            ls.add( "  输入明细.INSERT_"+ xstr.getEnname().toUpperCase() +"_ARR\tTYPEAS\t\t" + xstr.getType());
        }
        ls.add( "  输入.updatecount\t\t\t\t\t\tTYPEAS\t\tn_int");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            ls.add( "  输入明细.UPDATE_"+ xstr.getEnname().toUpperCase() +"_ARR\tTYPEAS\t\t" + xstr.getType());
        }
        ls.add( "  输入.deletecount\t\t\t\t\t\tTYPEAS\t\tn_int");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (xstr.isPrimaryKey()){
                ls.add( "  输入明细.DELETE_"+ xstr.getEnname().toUpperCase() +"_ARR\tTYPEAS\t\t" + xstr.getType());
            }
        }
        ls.add( "[临时表]");
        ls.add( "[临时变量]");
        ls.add( "[业务过程]");
        
        //INSERT
        ls.add( "  LOOP 输入.insertcount");
        ls.add( "    INSERT INTO " + this.tbname + " ( ");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            ls.add((i>0?"    ,":"    ") + xstr.getEnname());
        }
        ls.add( "    ) VALUES (");
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            ls.add((i>0?"    ,":"    ") + "输入明细.INSERT_"+ xstr.getEnname() +"_ARR ");
        }
        ls.add( "    )");
        ls.add( "    ENDINSERT");
        ls.add( "  ENDLOOP");
        
        //UPDATE
        ls.add( "  LOOP 输入.updatecount");
        ls.add( "    UPDATE " + this.tbname + " SET");
        for ( count = 0, i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (!xstr.isPrimaryKey()){
                ls.add((count>0?",":"") + xstr.getEnname() + " = 输入明细.UPDATE_"+xstr.getEnname()+"_ARR ");
                count++;
            }
        }
        ls.add( "    WHERE ");
        for ( count = 0, i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (xstr.isPrimaryKey()){
                ls.add((count>0?" AND ":"") + xstr.getEnname() + " = 输入明细.UPDATE_"+xstr.getEnname()+"_ARR ");
                count++;
            }
        }
        ls.add( "    ENDUPDATE");
        ls.add( "  ENDLOOP");
        
        //DELETE
        ls.add( "  LOOP 输入.deletecount");
        ls.add( "    DELETE FROM " + this.tbname );
        ls.add( "    WHERE ");
        for ( count = 0, i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            if (xstr.isPrimaryKey()){
                ls.add((count>0?" AND ":"") + xstr.getEnname() + " = 输入明细.DELETE_"+xstr.getEnname()+"_ARR ");
                count++;
            }
        }
        ls.add( "    ENDDELETE");
        ls.add( "  ENDLOOP");
        return ls;
    }
    
    /**
     * Checks the registry under the upper-cased name without cloning anything. A null name throws
     * NullPointerException from toUpperCase.
     */
    public static boolean containWQLObject(String tbname) throws WDKException{
        tbname = tbname.toUpperCase();
        if (WQLCore.wqlobjectMap.containsKey(tbname)){
            return true;
        }         
        return false;
    }
    
    /**
     * Looks up the upper-cased name in WQLCore.wqlobjectMap and returns what WDK.cloneObject makes
     * of the registered instance. An unknown name is logged, and the thrown exception is rewrapped
     * by the outer catch as "create WQLObject exception". If cloning throws, its stack trace is
     * printed and null is returned.
     */
    public static WQLObject getWQLObject(String tbname) throws WDKException{
        WQLObject wo = null;
        try {
            tbname = tbname.toUpperCase();
            //判断WQLObject是否存在，如果不存在则抛出异常
            if (!WQLCore.wqlobjectMap.containsKey(tbname)){
                logger.info(new StringBuilder("WQLObject[").append(tbname).append("]不存在！").toString());
                throw new WDKException("create WQLObject exception, table "+tbname+" does not exist");
            } 
            WQLObject _wo = WQLCore.wqlobjectMap.get(tbname);
            try {
                wo = (WQLObject)WDK.cloneObject(_wo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return wo;
        }catch(Exception e) {
            logger.errorWithNoException(e.getMessage());
            e.printStackTrace();
            throw new WDKException("create WQLObject exception", e);
        }
    }
    
    /**
     * Goes through getCol, so brackets and case are handled the same way there.
     */
    public boolean existCol(String colname){
        XLSTableRow row = getCol(colname);

        if ( row == null ) 
            return false;
        
        return true;
    }
    
    /**
     * Upper-cases the name and strips one pair of surrounding brackets, so "[dept]" becomes
     * "DEPT". It then scans cols in order, comparing with getEnname() exactly, so a column is
     * found only when its stored name is upper-case. Extension fields are never found here. A null
     * name throws NullPointerException.
     */
    public XLSTableRow getCol(String colname) {
        colname = colname.toUpperCase();
        if (colname.startsWith("[") && colname.endsWith("]")) {
            //如果传递的参数用 [] 修饰，则去掉[]
            colname = colname.substring(1, colname.lastIndexOf("]"));
        }
        
        for ( int i = 0; i < cols.size(); i++ ) {
            XLSTableRow row = cols.get(i);
            if (colname.equals(row.getEnname())){
                return row;
            }
        }
        return null;
    }
    
    public boolean existField(String fieldname){
        WQLDataField field = getField(fieldname);
        if ( field == null ) 
            return false;
        
        return true;
    }
    
    /**
     * Unlike getCol, this treats a null name as "" and also finds extension fields, because the
     * lookup goes through fieldMap.
     */
    public WQLDataField getField(String fieldname){
        if ( fieldname == null ) 
            fieldname = "";
        
        fieldname = fieldname.toUpperCase();
        if (fieldname.startsWith("[") && fieldname.endsWith("]")) {
            //如果传递的参数用 [] 修饰，则去掉[]
            fieldname = fieldname.substring(1, fieldname.lastIndexOf("]"));
        }
        return fieldMap.get(fieldname);
    }
     
    /**
     * Runs a select. makeQuery fills whereArgNames, and a new WO named "Q"+table is built from the
     * script. whereArgs are then bound by position to wherearg0, wherearg1 and so on. On success,
     * the expanded fields of each row in the first result set are rewritten before the list goes
     * into a fresh ResultBean. The dump, error, trace and success values are copied whether or not
     * the run succeeded.
     */
    public ResultBean query(String whereClause, String[] whereArgs, String orderby) throws WDKException{
    	int i, j;
        ResultBean resultBean = new ResultBean();
        try {
        	ArrayList<String> whereArgNames = new ArrayList<String>();
        	ArrayList<String> ls = makeQuery(whereClause, whereArgs, orderby, whereArgNames);

            this.wo = new WO("Q" + tbname.toUpperCase(), ls);
            // This call must come after wo is assigned, because setWOHint returns without effect
            // while wo is null.
            setWOHint();
            this.wo.wp.init();
            
            for ( i = 0; i < whereArgNames.size(); i++ ){
                // Indexing into whereArgs relies on makeQuery having thrown already when there are
                // fewer values than placeholders.
                this.wo.addParam(whereArgNames.get(i), whereArgs[i]);
            }
            ResultBean rb = this.wo.process();
            if (rb.isSuccess()){
                ArrayList list = rb.getResultSet(0);
                for ( i = 0; i < list.size(); i++ ){
                    BasicDynaBean row = (BasicDynaBean)list.get(i);
                    // Post-processing covers the active subset when one is set and every field
                    // otherwise, matching what the SELECT wrote.
                    if (activeFieldSet != null && activeFieldSet.size() > 0){
                        Iterator<String> it = activeFieldSet.iterator();
                        for ( ; it.hasNext();){
                            String fieldname = it.next();
                            fieldname = fieldname.toUpperCase();
                            if (fieldMap.containsKey(fieldname)){
                                WQLDataField field = fieldMap.get(fieldname);
                                if (field.isExpand()){
                                    // Row properties are read and written under lower-case names.
                                    // The source value is read under the lower-cased source
                                    // column, trimmed, and passed to id2name along with the
                                    // field's name column.
                                    String sourcefield = field.getSourcefield().toLowerCase();
                                    WQLModule wm = WQLModule.getWQLModule(field.getModule());
                                    String sourcefieldvalue = uString.getSQLFieldValue(row.get(sourcefield)).trim();
                                    // Non-join fields always get the id2name result. Join fields
                                    // keep the name the LEFT JOIN produced unless the source value
                                    // contains a comma; then id2name replaces it. For example, a
                                    // source value of "3,5" goes through id2name, while "3" keeps
                                    // the joined name.
                                    if (!field.isJoinfield()){
                                        String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                        row.set(field.getEnname().toLowerCase(), value); 
                                    }else{
                                        if (sourcefieldvalue.indexOf(",") > -1){
                                            String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                            row.set(field.getEnname().toLowerCase(), value); 
                                        }
                                    }
                                }
                            }   
                        }
                    }else{
                        for ( j = 0; j < fields.size(); j++ ) {
                            WQLDataField field = fields.get(j);
                            if (field.isExpand()){
                                String sourcefield = field.getSourcefield().toLowerCase();
                                WQLModule wm = WQLModule.getWQLModule(field.getModule());
                                String sourcefieldvalue = uString.getSQLFieldValue(row.get(sourcefield)).trim();
                                if (!field.isJoinfield()){
                                    String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                    row.set(field.getEnname().toLowerCase(), value); 
                                }else{
                                    if (sourcefieldvalue.indexOf(",") > -1){
                                        String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                        row.set(field.getEnname().toLowerCase(), value); 
                                    }
                                }
                            }         
                        }
                    }
                    
                }
                resultBean.addResultSet(list);
            }
            
            resultBean.setInfoDump(rb.getInfoDump());
            resultBean.setInfoError(rb.getInfoError());
            resultBean.setInfoTrace(rb.getInfoTrace());
            resultBean.setSucess(rb.getSucess());
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject query exception",e);
        }
        return resultBean;
    }
    
    /**
     * Convenience overloads. A null condition gives a query without WHERE, and null arguments
     * count as zero values, so a condition containing "?" throws here.
     */
    public ResultBean query() throws WDKException{
        return query(null, null, null);
    }
    
    public ResultBean query(String whereClause) throws WDKException{
        return query(whereClause, null, null);
    }
    
    public ResultBean query(String whereClause, String orderby) throws WDKException{
        return query(whereClause, null, orderby);
    }
    
    /**
     * Reads the page size and the 1-based page number from the context. Without rows the size
     * stays -99, and without page the zero-based page index stays 0. A non-numeric value makes
     * parseInt throw, and the exception is rewrapped as "wqlobject pagequery exception".
     */
    public ResultBean pagequery(BaseContext ctx, String whereClause, String[] whereArgs, String orderby) throws WDKException{
        ResultBean resultBean = new ResultBean();
        try {
            int nPageRecordNum = -99;   //没有rows时不分页
            int nPageStart = 0;         //没有page时为第一页
            
            String strRows = ctx.getRows();
            String strPage = ctx.getPage();    
            if (strRows != null && !"".equals(strRows.trim())) {
                nPageRecordNum = Integer.parseInt(strRows);
            }
        
            if (strPage != null && !"".equals(strPage.trim())) {
                nPageStart = Integer.parseInt(strPage) - 1;
            }
            
            // A sort order from the context replaces the orderby argument only when
            // isOrderbyFieldList accepts it; otherwise it is logged and the argument is kept. The
            // check limits context text to field names with ASC or DESC before it reaches the
            // script.
            String orderbyfield = ctx.getOrderbyfield();
            if (orderbyfield != null && !"".equals(orderbyfield.trim()) ){
                if (isOrderbyFieldList(orderbyfield)){
                    orderby = orderbyfield;
                }else{
                    logger.errorWithNoException("数据表【"+tbname+"】排序字段【"+orderbyfield+"】不存在！");
                }
            } 
            
            // The start record is the zero-based page index times the page size. For example,
            // rows=20 and page=3 give start 2*20 = 40 and size 20; with no rows and no page it is
            // 0*-99 = 0.
            resultBean = pagequery(whereClause, whereArgs, orderby,  nPageStart * nPageRecordNum, nPageRecordNum);        
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject pagequery exception",e);
        }
        return resultBean;
    }
    
    /**
     * Overload without placeholder values. It declares no throws clause and passes errors from the
     * main overload straight through.
     */
    public ResultBean pagequery(BaseContext ctx, String whereClause, String orderby){
        return pagequery(ctx, whereClause, null, orderby);
    }
    
    //排序内容只能由字段名及可选的 ASC/DESC 组成，多个字段以逗号分隔
    private boolean isOrderbyFieldList(String orderby){
        // Blank items are skipped, so an empty string or a lone "," is accepted. Example: "name
        // desc, code" passes when both names are fields, while "name desc nulls" fails on three
        // tokens and "name up" fails on the direction.
        String[] items = orderby.split(",");
        for ( int i = 0; i < items.length; i++ ){
            String item = items[i].trim();
            if ("".equals(item)){
                continue;
            }
            String[] tokens = item.split("\\s+");
            if (tokens.length > 2 || !existField(tokens[0])){
                return false;
            }
            if (tokens.length == 2 && !"ASC".equalsIgnoreCase(tokens[1]) && !"DESC".equalsIgnoreCase(tokens[1])){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Builds the PAGEQUERY script and then hands paging to the WO: startrecord and pagerecord are
     * passed as given, and so is the order. Post-processing of the first result set is the same as
     * in query. A second result set, when the run returns one, is appended unchanged.
     */
    public ResultBean pagequery(String whereClause, String[] whereArgs, String orderby, int startrecord, int pagerecord) throws WDKException{
    	int i, j;
        ResultBean resultBean = new ResultBean();
        try {
        	ArrayList<String> whereArgNames = new ArrayList<String>();
        	ArrayList<String> ls = makePageQuery(whereClause, whereArgs, orderby, whereArgNames);

            this.wo = new WO("Q" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            this.wo.setPage_PageStart(startrecord);
            this.wo.setPage_PageRecordNum(pagerecord);
            // isfullname is false here, so the WO receives bare names, with expanded fields
            // replaced by their source column. makeQuery, by contrast, writes alias-qualified
            // names.
            this.wo.setPage_OrderByField(transOrderbySQL(orderby, false));

            for ( i = 0; i < whereArgNames.size(); i++ ){
                this.wo.addParam(whereArgNames.get(i), whereArgs[i]);
            }
            ResultBean rb = this.wo.process();
            if (rb.isSuccess()){
                ArrayList list = rb.getResultSet(0);
                for ( i = 0; i < list.size(); i++ ){
                    BasicDynaBean row = (BasicDynaBean)list.get(i);
                    if (activeFieldSet != null && activeFieldSet.size() > 0){
                        Iterator<String> it = activeFieldSet.iterator();
                        for ( ; it.hasNext();){
                            String fieldname = it.next();
                            fieldname = fieldname.toUpperCase();
                            if (fieldMap.containsKey(fieldname)){
                                WQLDataField field = fieldMap.get(fieldname);
                                if (field.isExpand()){
                                    String sourcefield = field.getSourcefield().toLowerCase();
                                    WQLModule wm = WQLModule.getWQLModule(field.getModule());
                                    String sourcefieldvalue = uString.getSQLFieldValue(row.get(sourcefield)).trim();
                                    if (!field.isJoinfield()){
                                        String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                        row.set(field.getEnname().toLowerCase(), value); 
                                    }else{
                                        if (sourcefieldvalue.indexOf(",") > -1){
                                            String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                            row.set(field.getEnname().toLowerCase(), value); 
                                        }
                                    }
                                }
                            }   
                        }
                    }else{
                        for ( j = 0; j < fields.size(); j++ ) {
                            WQLDataField field = fields.get(j);
                            if (field.isExpand()){
                                String sourcefield = field.getSourcefield().toLowerCase();
                                WQLModule wm = WQLModule.getWQLModule(field.getModule());
                                String sourcefieldvalue = uString.getSQLFieldValue(row.get(sourcefield)).trim();
                                if (!field.isJoinfield()){
                                    String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                    row.set(field.getEnname().toLowerCase(), value); 
                                }else{
                                    if (sourcefieldvalue.indexOf(",") > -1){
                                        String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                        row.set(field.getEnname().toLowerCase(), value); 
                                    }
                                }
                            }         
                        }
                    }
                    
                }
                resultBean.addResultSet(list);
                // Only result sets 0 and 1 are carried into the returned bean.
                if (rb.getResultCount() > 1){
                    resultBean.addResultSet(rb.getResultSet(1));
                }
            }         
            resultBean.setInfoDump(rb.getInfoDump());
            resultBean.setInfoError(rb.getInfoError());
            resultBean.setInfoTrace(rb.getInfoTrace()); 
            resultBean.setSucess(rb.getSucess());
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject pagequery exception",e);
        }
        return resultBean;
    }
    
    public ResultBean pagequery(String whereClause, String orderby, int startrecord, int pagerecord) throws WDKException{
        return pagequery(whereClause, null, orderby, startrecord, pagerecord);
    }
    
    /**
     * Looks up rows by primary key. Each key column's value from wd.getValue is bound under the
     * column's name, to match the inputs makeRetrieve declares. All expanded fields are
     * post-processed, because makeRetrieve ignores activeFieldSet.
     */
    public ResultBean retrieve(WQLData wd) throws WDKException{
    	int i, j;
        ResultBean resultBean = new ResultBean();
        try {
        	ArrayList<String> ls = makeRetrieve();

            this.wo = new WO("Q" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            for (i = 0; i < cols.size(); i++ ){
                XLSTableRow xstr = cols.get(i);
                if (xstr.isPrimaryKey()){
                    String colname = xstr.getEnname();
                    String value = wd.getValue(colname);
                    this.wo.addParam(colname, value);
                }
            }
            ResultBean rb = this.wo.process();
            if (rb.isSuccess()){
                ArrayList list = rb.getResultSet(0);
                for ( i = 0; i < list.size(); i++ ){
                    BasicDynaBean row = (BasicDynaBean)list.get(i);
                    for ( j = 0; j < fields.size(); j++ ) {
                        WQLDataField field = fields.get(j);
                        if (field.isExpand()){
                            String sourcefield = field.getSourcefield().toLowerCase();
                            WQLModule wm = WQLModule.getWQLModule(field.getModule());
                            String sourcefieldvalue = uString.getSQLFieldValue(row.get(sourcefield)).trim();
                            if (!field.isJoinfield()){
                                String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                row.set(field.getEnname().toLowerCase(), value); 
                            }else{
                                if (sourcefieldvalue.indexOf(",") > -1){
                                    String value = wm.id2name(sourcefieldvalue, field.getNamefield());
                                    row.set(field.getEnname().toLowerCase(), value); 
                                }
                            }
                        }         
                    }
                }
                resultBean.addResultSet(list);
            }
            resultBean.setInfoDump(rb.getInfoDump());
            resultBean.setInfoError(rb.getInfoError());
            resultBean.setInfoTrace(rb.getInfoTrace());
            resultBean.setSucess(rb.getSucess());
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject retrieve exception",e);
        }
        return resultBean;
    }
    
    /**
     * Batch insert. It binds count from wd.getRowCount(), and for each column the column's values,
     * after transValue defaults, as a String array under NAME_ARR. Each value is cast to String,
     * so a non-String entry throws ClassCastException, which is rewrapped as "wqlobject insert
     * exception". A column for which wd returns null gets no array.
     */
    public ResultBean insert(WQLData wd) throws WDKException{
    	int i, j;
        try {
            ArrayList<String> ls = makeWQLDataInsert();

            this.wo = new WO("U" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            
            // count drives the LOOP in the script, so each bound array is read once per row up to
            // this count.
            this.wo.addParam("count", Integer.toString(wd.getRowCount()));
            
            for (i = 0; i < cols.size(); i++ ){
                XLSTableRow xstr = cols.get(i);
                String colname = xstr.getEnname();
                ArrayList<Object> datas = wd.getValues(colname);
                if (datas != null ){
                    String[] dataarr = new String[datas.size()];
                    for ( j = 0; j < datas.size(); j++){
                        String str = (String)datas.get(j);
                        str = transValue(xstr, str);
                        dataarr[j] = str;
                    }
                    this.wo.addParam(colname + "_ARR", dataarr);
                }
            }
        
            return this.wo.process();
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject insert exception",e);
        }
    }
    
    /**
     * One-row insert from a map. The script comes from makeValueMapInsert over the same key set,
     * so the bound names match the declared inputs. Keys that getCol does not resolve are neither
     * declared nor bound.
     */
    @SuppressWarnings("rawtypes")
	public ResultBean insert(HashMap values) throws WDKException{
        try {
            ArrayList<String> ls = makeValueMapInsert(values);

            this.wo = new WO("U" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            
            Set keyset = values.keySet();
            // Values are bound under the upper-case column name, matching the declarations from
            // makeValueMapInsert. Non-String values are bound as their text, JSON null as "".
            for ( Iterator<String> it = keyset.iterator(); it.hasNext(); ){
                String colname = it.next();
                Object ov = values.get(colname);
                String value = ov == null || ov instanceof JSONNull ? "" : String.valueOf(ov);
                XLSTableRow col = getCol(colname);
                if (col!=null){
                    value = transValue(col, value);
                    this.wo.addParam(col.getEnname().toUpperCase(), value);
                }
            }
            return this.wo.process();
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject insert exception",e);
        }
    }
    
    /**
     * Copies every key with optString into a String map, then inserts through insert(HashMap),
     * which drops keys that are not columns.
     */
    public ResultBean insert(JSONObject jo) throws WDKException{
        HashMap<String, String> values = new HashMap<String, String>();
        for (Iterator<String> it = jo.keys() ; it.hasNext();){
            String key = it.next();
            String value = jo.optString(key);
            values.put(key, value);
        }
        return insert(values);
    }
    
    /**
     * Deletes with a condition and positional values. makeDelete collects the argument names, and
     * each one is bound to the whereArgs value at the same index.
     */
    public ResultBean delete(String whereClause, String[] whereArgs) throws WDKException{
        try {
        	ArrayList<String> whereArgNames = new ArrayList<String>();
            ArrayList<String> ls = makeDelete(whereClause, whereArgs, whereArgNames);

            this.wo = new WO("U" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            for ( int i = 0; i < whereArgNames.size(); i++ ){
                this.wo.addParam(whereArgNames.get(i), whereArgs[i]);
            }
            return this.wo.process();
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject delete exception",e);
        }
    }
    
    /**
     * A null whereArgs counts as zero values, so a condition containing "?" throws.
     */
    public ResultBean delete(String whereClause) throws WDKException{
        return delete(whereClause, null);
    }
    
    /**
     * Deletes the row whose primary-key values are in jrow; getWhereClause reads them under
     * lower-case key names. A key absent from jrow binds as the empty string that optString
     * returns.
     */
    public ResultBean delete(JSONObject jrow) throws WDKException{
        ArrayList<String> whereArgs = new ArrayList<String>();
        String whereClause = getWhereClause(jrow, whereArgs);
        return delete(whereClause, whereArgs.toArray(new String[whereArgs.size()]));
    }
    
    //主键条件以参数占位符拼接，主键值依次放入whereArgs
    private String getWhereClause(JSONObject jrow, ArrayList<String> whereArgs){
        // Example: key columns ID and TYPE give "ID = ? and TYPE = ?", with whereArgs holding
        // jrow's "id" and "type" values in that order.
        String whereClause = "";
        for (Iterator<XLSTableRow> it = this.cols.iterator() ; it.hasNext();){
            XLSTableRow row = it.next();
            if (row.isPrimaryKey()){
                if (!"".equals(whereClause)){
                    whereClause += " and ";
                }
                whereClause = whereClause + row.getEnname() + " = ?";
                whereArgs.add(jrow.optString(row.getEnname().toLowerCase()));
            }
        }
        return whereClause;
    }
    
    /**
     * Batch delete by key. It binds count and each key column's values under NAME_ARR; unlike
     * insert and update, the values do not go through transValue.
     */
    public ResultBean delete(WQLData wd) throws WDKException{
    	int i, j;
        try {
            ArrayList<String> ls = makeWQLDataDelete();

            this.wo = new WO("U" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            this.wo.addParam("count", Integer.toString(wd.getRowCount()));
            for (i = 0; i < cols.size(); i++ ){
                XLSTableRow xstr = cols.get(i);
                if (xstr.isPrimaryKey()){
                    String colname = xstr.getEnname();
                    ArrayList<Object> datas = wd.getValues(colname);
                    if (datas != null ){
                        String[] dataarr = new String[datas.size()];
                        for ( j = 0; j < datas.size(); j++){
                            String str = (String)datas.get(j);
                            dataarr[j] = str;
                        }
                        this.wo.addParam(colname + "_ARR", dataarr);
                    }
                }
            }
        
            return this.wo.process();
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject delete exception",e);
        }
    }
    
    /**
     * Batch update. It binds count and every column's array, with transValue defaults applied, to
     * match the SET and WHERE inputs of makeWQLDataUpdate.
     */
    public ResultBean update(WQLData wd) throws WDKException{
    	int i, j;
        try {
            ArrayList<String> ls = makeWQLDataUpdate();

            this.wo = new WO("U" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            this.wo.addParam("count", Integer.toString(wd.getRowCount()));
            for (i = 0; i < cols.size(); i++ ){
                XLSTableRow xstr = cols.get(i);
                String colname = xstr.getEnname();
                ArrayList<Object> datas = wd.getValues(colname);
                if (datas != null ){
                    String[] dataarr = new String[datas.size()];
                    for ( j = 0; j < datas.size(); j++){
                        String str = (String)datas.get(j);
                        str = transValue(xstr, str);
                        dataarr[j] = str;
                    }
                    this.wo.addParam(colname + "_ARR", dataarr);
                }
            }
        
            return this.wo.process();
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject update exception",e);
        }
    }
    
    /**
     * Updates using a value map and a condition. The map's keys drive both the SET list and the
     * bindings, and the where arguments are bound after the values under their generated names.
     */
    @SuppressWarnings("rawtypes")
	public ResultBean update(HashMap values, String whereClause, String[] whereArgs) throws WDKException{
        try {
        	ArrayList<String> whereArgNames = new ArrayList<String>();
            ArrayList<String> ls = makeValueMapUpdate(values, whereClause, whereArgs, whereArgNames);

            this.wo = new WO("U" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            
            Set keyset = values.keySet();
            
            for ( Iterator<String> it = keyset.iterator(); it.hasNext(); ){
                String colname = it.next();
                String value = "";
                Object ov = values.get(colname);
                if (ov!=null){
                    // JSON object and array values are stored as their JSON text, other values as
                    // their text. A null or JSON null value becomes "" and then goes through
                    // transValue.
                    if (ov.getClass().getName().equalsIgnoreCase("net.sf.json.JSONObject") ){
                        value = ((JSONObject)values.get(colname)).toString();
                    }else if(ov.getClass().getName().equalsIgnoreCase("net.sf.json.JSONArray") ){
                        value = ((JSONArray)values.get(colname)).toString();
                    }else{
                        value = ov instanceof JSONNull ? "" : String.valueOf(ov);
                    }                    
                }

                XLSTableRow col = getCol(colname);
                if (col!=null){
                    value = transValue(col, value);
                    this.wo.addParam(col.getEnname().toUpperCase(), value);
                }
            }
            
            for ( int i = 0; i < whereArgNames.size(); i++ ){
                this.wo.addParam(whereArgNames.get(i), whereArgs[i]);
            }
            
            return this.wo.process();
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject update exception",e);
        }
    }
    
    public ResultBean update(HashMap values, String whereClause) throws WDKException{
        return update(values, whereClause, null);
    }
    
    /**
     * Updates the row identified by jrow's key values. uJson.JSON2Map takes the SET values from
     * the same object, so any key column present in jrow is also assigned in SET.
     */
    public ResultBean update(JSONObject jrow) throws WDKException{
        ArrayList<String> whereArgs = new ArrayList<String>();
        String whereClause = getWhereClause(jrow, whereArgs);
        HashMap values = uJson.JSON2Map(jrow);
        return update(values, whereClause, whereArgs.toArray(new String[whereArgs.size()]));
    }
    
    /**
     * Applies the marked inserts, updates and deletes from wd in one script. The three counts come
     * from the mark row counts, and each column's values go to its INSERT_, UPDATE_ and DELETE_
     * arrays, with delete values only for key columns. Every array passes through transValue,
     * delete keys included.
     */
    public ResultBean updateAll(WQLData wd) throws WDKException{
    	int i, j;
        try {
            ArrayList<String> ls = makeUpdateAll();

            this.wo = new WO("U" + tbname.toUpperCase(), ls);
            setWOHint();
            this.wo.wp.init();
            this.wo.addParam("insertcount", Integer.toString(wd.getInsertMarkRowCount()));
            this.wo.addParam("updatecount", Integer.toString(wd.getUpdateMarkRowCount()));
            this.wo.addParam("deletecount", Integer.toString(wd.getDeleteMarkRowCount()));
            for (i = 0; i < cols.size(); i++ ){
                XLSTableRow xstr = cols.get(i);
                String colname = xstr.getEnname();
                ArrayList<Object> insertdatas = wd.getInsertMarkValues(colname);
                ArrayList<Object> updatedatas = wd.getUpdateMarkValues(colname);
                ArrayList<Object> deletedatas = wd.getDeleteMarkValues(colname);
                if (insertdatas != null ){
                    String[] dataarr = new String[insertdatas.size()];
                    for ( j = 0; j < insertdatas.size(); j++){
                        String str = (String)insertdatas.get(j);
                        str = transValue(xstr, str);
                        dataarr[j] = str;
                    }
                    this.wo.addParam("INSERT_" + colname + "_ARR", dataarr);
                }
                if (updatedatas != null ){
                    String[] dataarr = new String[updatedatas.size()];
                    for ( j = 0; j < updatedatas.size(); j++){
                        String str = (String)updatedatas.get(j);
                        str = transValue(xstr, str);
                        dataarr[j] = str;
                    }
                    this.wo.addParam("UPDATE_" + colname + "_ARR", dataarr);
                }
                if (xstr.isPrimaryKey() && deletedatas != null ){
                    String[] dataarr = new String[deletedatas.size()];
                    for ( j = 0; j < deletedatas.size(); j++){
                        String str = (String)deletedatas.get(j);
                        str = transValue(xstr, str);
                        dataarr[j] = str;
                    }
                    this.wo.addParam("DELETE_" + colname + "_ARR", dataarr);
                }
            }
        
            return this.wo.process();
        }catch(WDKException e) {
            throw e;
        }catch(Exception e) {
            throw new WDKException("wqlobject updateall exception",e);
        }
    }
    
    /**
     * Decides key columns by whether getParam() contains "PK", ignoring case and treating null as
     * empty, rather than by isPrimaryKey(). Names are returned lower-cased in column order.
     */
    public ArrayList<String> getPrimaryKeys(){
    	int i;
        ArrayList<String> keys = new ArrayList<String>();
        for ( i = 0; i < cols.size(); i++ ){
            XLSTableRow xstr = cols.get(i);
            String param = xstr.getParam()==null?"":xstr.getParam().toUpperCase();
            if ( param.indexOf("PK")>-1 ){
                keys.add(xstr.getEnname().toLowerCase());
            }
        }
        return keys;
    }
    
    /**
     * Read-only view of cols; the XLSTableRow objects inside are the same ones this object uses.
     */
    public List<XLSTableRow> getCols(){
        return Collections.unmodifiableList(cols);
    }
    
	public List<WQLDataField> getFields() {
		return Collections.unmodifiableList(fields);
	}

	/**
	 * Returns the live map, so changes made through it affect later field lookups and condition
	 * translation.
	 */
	public Map<String, WQLDataField> getFieldMap() {
		return fieldMap;
	}
	
	/**
	 * Returns the live set, so adding names to it narrows later SELECT lists and post-processing.
	 */
	public Set<String> getActiveFieldSet(){
        return activeFieldSet;
    }
    
    /**
     * An empty or null set means every field is selected and post-processed.
     */
    public void setActiveFieldSet(Set<String> activeFieldSet){
        this.activeFieldSet = activeFieldSet;
    }
    
    public String getTbname() {
        return tbname;
    }

    /**
     * Changes only the name used in later scripts and WO names; fields and joins stay as the
     * constructor built them.
     */
    public void setTbname(String tbname) {
        this.tbname = tbname;
    }
    
    //specification sample:field1 = 'a' or field2 like 'b'
    protected String transWhereclauseSQL(String specification, String alias) {
        // Used for module filters on joined tables. Each token that names a field of this object
        // is written as alias.ENNAME, and every other token verbatim, each followed by a space;
        // placeholders are not converted. Example: if the splitter yields STATUS, = and '1', alias
        // T2 gives "T2.STATUS = '1' ".
        StringBuffer sql = new StringBuffer();
        if (specification != null && specification.length() > 0) {// 当条件存在时进行判断
            String[] arr = WQLFun.splitSQL2Array(specification);
            //最后进行SQL语句拼凑
            for ( int i = 0; i < arr.length; i++ ){
                String str = arr[i];
                if (existField(str)){
                    WQLDataField field = getField(str);
                    sql.append(alias).append(".").append(field.getEnname());
                }else{
                    sql.append(str);
                }
                sql.append(" ");
            }
            
        }
        return sql.toString();
    }
     
    /**
     * Translates without returning argument names. Placeholders still become 输入.whereargN
     * references, but the names are discarded.
     */
    protected String transWhereclauseSQL(String sql, boolean isfullname) {
        return transWhereclauseSQL(sql, isfullname, null);
    }
     
    //将条件中的字段名转换为表字段，"?"转换为输入参数并记录参数名
    private String transWhereclauseSQL(String sql, boolean isfullname, ArrayList<String> whereArgNames) {
        // The list is cleared first, so numbering always starts at wherearg0 for this condition.
        // Example with isfullname true: "code = ? and type = ?" becomes "T0.CODE = 输入.wherearg0
        // and T0.TYPE = 输入.wherearg1 ", and the list holds wherearg0 and wherearg1.
        if (whereArgNames==null){
        	whereArgNames = new ArrayList<String>();
        }else{
            whereArgNames.clear();
        }
        StringBuffer transsql = new StringBuffer();
        if (sql != null && sql.length() > 0) {// 当条件存在时进行判断
            String[] arr = WQLFun.splitSQL2Array(sql);
            //最后进行SQL语句拼凑
            for ( int i = 0; i < arr.length; i++ ){
                String str = arr[i];
                if (existField(str)){
                    transsql.append(transFieldName(str, isfullname));
                }else{
                    if ("?".equals(str)) {
                        String whereargname = new StringBuilder("wherearg").append(whereArgNames.size()).toString();
                        str ="输入." + whereargname;
                        whereArgNames.add(whereargname);
                    }
                    transsql.append(str);
                }
                transsql.append(" ");
            }
            
        }
        return transsql.toString();
    }
    
    /**
     * Expanded fields sort by their source column: the token is swapped for getSourcefield()
     * before translation. With full names, "DEPTNAME desc" therefore becomes "T0.DEPT desc ".
     * Tokens that are not fields, such as ASC, DESC and commas, pass through unchanged.
     */
    protected String transOrderbySQL(String sql, boolean isfullname) {
        StringBuffer transsql = new StringBuffer();
        if (sql != null && sql.length() > 0) {// 当条件存在时进行判断
            String[] arr = WQLFun.splitSQL2Array(sql);
            //最后进行SQL语句拼凑
            for ( int i = 0; i < arr.length; i++ ){
                String str = arr[i];
                if (existField(str)){
                	WQLDataField field = getField(str);
                    if (field.isExpand()){
                        str = field.getSourcefield();
                    }
                    transsql.append(transFieldName(str, isfullname));
                }else{
                    transsql.append(str);
                }
                transsql.append(" ");
            }
            
        }
        return transsql.toString();
    }
    
    /**
     * Qualifies the name with the field's own table alias: T0 for base fields and the join alias
     * for extension fields. An unknown name is logged and yields "".
     */
    private String transFieldName(String fieldname, boolean isfullname){
        WQLDataField field =  getField(fieldname);
        if (field != null){
            if (isfullname){
                return field.getTablealias() + "." + field.getEnname();
            }else{
                return field.getEnname();
            }
        }else{
            logger.errorWithNoException("数据表【"+tbname+"】字段【"+fieldname+"】不存在！");
            return "";
        }
    }

    /**
     * A null or empty value becomes the column's default when getIsnull() is "N", and ""
     * otherwise. Non-empty values pass through unchanged. An empty value of a numeric column is
     * bound as NULL (IWQL.bindParam).
     */
    private String transValue(XLSTableRow xstr, String value){
        if (value==null||"".equals(value)){
            String defaultvalue  = "";
            if ("N".equalsIgnoreCase(xstr.getIsnull())){
                defaultvalue = xstr.getDefaultvalue();
            }
            if (xstr.isString()){
                value = defaultvalue;
            }else if(xstr.isNumber()){
                value = defaultvalue;
            }else{
                value = defaultvalue;
            }
        }
        return value;
    }
    
    /**
     * Example: setIdx("IDX_CODE") makes this " FORCE INDEX (IDX_CODE) ". Only makeQuery and
     * makePageQuery write it, after the FROM line.
     */
    public String getIdx(){
        return new StringBuilder(" FORCE INDEX (").append(this.idx_name).append(") ").toString();
    }  
    
    public void setIdx(String idx_name){
        this.idx_name = idx_name;
    } 
    
    public boolean hasIdx(){
        if (this.idx_name == null || "".equals(this.idx_name)) {
            return false;
        }else{
            return true;
        }  
    } 

    /**
     * setHintMaster and setHintSlave only record the choice. It reaches a WO when an operation
     * calls setWOHint after creating one.
     */
    public void setHintMaster(){
        this.hint_type = "0";
    } 
    
    public void setHintSlave(){
        this.hint_type = "1";
    } 
    
    /**
     * Each operation calls this right after assigning wo. When hint_type is neither "0" nor "1",
     * the WO is left as it was created.
     */
    public void setWOHint(){
    	if (this.wo==null){
    		return;
    	}
        if ( "0".equals(this.hint_type)){
            this.wo.setHintMaster();
        }else if( "1".equals(this.hint_type)){
            this.wo.setHintSlave();
        }
    } 
}
