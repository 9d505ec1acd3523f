/*
 * Turns a list of WQL lines into one SELECT and runs it as a prepared statement through the
 * connection, statement and result fields held in wo.wp. It also offers helpers that rewrite a
 * query's outer field list to SELECT 1. exec first rebuilds SQL text: OPTION…ENDOPTION blocks
 * become AND conditions and ORDERBY…ENDORDERBY blocks become an order by clause, each only when
 * OPTION_Process accepts the block. It then substitutes parameters and rewrites the text for the
 * database type. When both setInQuery(true) and setIsPageQuery(true) were called before exec and
 * paging values are set, a page query runs first and the main statement becomes a row count, so rb
 * receives the page rows and then the count. change_1 returns union queries unchanged and passes
 * the rest to change_2, and change222 is a variant of change_2 that keeps a parenthesis written
 * after from.
 */
package org.telnotro.core.wql.core.engine.syntax;

import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uString;
import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.DataType;
import org.telnotro.core.wql.core.bean.ErrorBean;
import org.telnotro.core.wql.core.bean.ParameterBean;
import org.telnotro.core.wql.core.engine.WQLFun;

/**
 * Uses list, wo and OPTION_Process from IWQL.
 */
public class wqlSELECT extends IWQL {
	public static WDKLogger logger = new WDKLogger(
			wqlSELECT.class.getName());
	
	/**
	 * Besides choosing where the result goes (rb when true, setQueryParam when false), it gates
	 * paging, which never runs while this is false.
	 */
	private boolean isInQuery = false; // 是否是包含在select语句中的子查询（用于标识生成sql的方式）
	/**
	 * Has an effect only together with isInQuery; on its own it leaves exec unchanged.
	 */
	private boolean isPageQuery = false; // 是否是用于分页查询

	/**
	 * Read only inside exec, so it must be set before exec is called.
	 */
	public void setInQuery(boolean isInQuery) {
		this.isInQuery = isInQuery;
	}


	public void setIsPageQuery(boolean isPageQuery) {
		this.isPageQuery = isPageQuery;
	}

	/**
	 * 执行预处理，绑定参数的方式执行SQL
	 */
	@Override
	public boolean exec(int nLoop) {
		StringBuffer sql = new StringBuffer();
		Stack stack = new Stack();
		String cmd = "";
		String wql = "";

		// Each entry is one WQL line, and the first space-separated word, upper-cased, selects how
		// it is handled.
		for (Iterator it = list.iterator(); it.hasNext();) {
			String[] arr;
			String cmdStr;
			wql = (String) it.next();

			arr = wql.split(" ");
			cmdStr = arr[0].toUpperCase();
			
			// OPTION and ORDERBY lines, and every later line up to the matching end marker, go
			// onto the shared stack instead of into sql.
			if ("OPTION".equals(cmdStr)){
				stack.push(wql);
				cmd = "OPTION";
			}
			else if ("ENDOPTION".equals(cmdStr)){
				String sql_options = "";
				boolean ispass = false;
				
				// Popping back to the nearest OPTION line and prepending each body line restores
				// source order: body lines a and b pop as b then a and build "a b ". If no OPTION
				// line is on the stack, the stack empties, ispass stays false and nothing is
				// added.
				while (stack.size() > 0) {
					String _wql = (String) stack.pop();

					if (_wql.toUpperCase().startsWith("OPTION")) {
						ispass = OPTION_Process(_wql, nLoop);
						break;
					}
					sql_options = _wql + " " + sql_options;
				}
				
				// The body is added as " AND " plus its text, so the text before it has to end in
				// a condition that AND can extend.
				if (ispass)
					sql.append(" AND " + sql_options + " " );
				
				// Clearing cmd sends the following lines straight into sql again.
				cmd = "";
			}
			else if ("ORDERBY".equals(cmdStr)) {
				stack.push(wql);
				cmd = "ORDERBY";
			}
			else if ("ENDORDERBY".equals(cmdStr)) {
				String sql_orderby = "";
				boolean ispass = false;
				
				// Same pop-and-prepend rebuild as for OPTION, and the ORDERBY line is also judged
				// by OPTION_Process.
				while (stack.size() > 0) {
					String _wql = (String) stack.pop();


					if (_wql.toUpperCase().startsWith("ORDERBY")) {
						ispass = OPTION_Process(_wql, nLoop);
						break;
					}
					sql_orderby = _wql + " " + sql_orderby;
				}
				
				if (ispass){
					sql_orderby = " order by " + sql_orderby;
					sql.append(sql_orderby);
				}
				
				cmd = "";
			}
			else if ("ENDSELECT".equals(cmdStr)) {
			}
			else {
				// Inside an open block, lines wait on the stack; otherwise they are appended with
				// a trailing space so adjacent lines don't run together. ENDSELECT lines never
				// reach here and are dropped.
				if (!"".equals(cmd)) {
					stack.push(wql);
				}
				else
					sql.append(wql + " " );
			}
		}

		// Bound by position below: entry i becomes parameter i+1 in every statement prepared from
		// sSQL, including the page and count wrappers, which add no placeholders of their own.
		ArrayList<ParameterBean> paraList = new ArrayList<ParameterBean>();
		String sql_preparestr = "";
		try {
			logger.debug("解析前SQL：\n"+sql.toString());
			// From here on, every branch works on wo.wp.sSQL rather than sql, and paraList, passed
			// in empty, is what gets bound.
			wo.wp.sSQL = wo.wp.replaceParam4SQL(sql.toString(), nLoop, paraList);
			// 去掉SUBSELECT
			wo.wp.sSQL=wo.wp.sSQL.replaceAll("(?i)SUBSELECT", "SELECT");
			
			logger.debug("解析后SQL：\n" + wo.wp.sSQL);
			// Each database branch may run a page query itself and then leaves in sSQL the
			// statement that the shared code after the branches executes; any other type runs sSQL
			// unchanged.
			if (DataType.MSSQL.equals(wo.getDbtype())) {
				// 加入会话过滤不同执行体创建的临时表
				Set keySettTempTable = WQLCore.tempTableMap.keySet();

				// Paging needs both flags, a start and record count that are not -99, and a
				// non-empty sort field.
				if (this.isInQuery && this.isPageQuery) {
					if (wo.wp.PAGE_PAGESTART != -99
							&& wo.wp.PAGE_PAGERECORDNUM != -99
							&& wo.wp.SORT_ORDERBYFIELD.length() > 0) {
						// row_number counts from 1, so start 20 with 10 records keeps rownumber 21
						// through 30.
						String sqlTmp = "select * from (select row_number() over( order by "
								+ wo.wp.SORT_ORDERBYFIELD
								+ ") rownumber,* from ("
								+ wo.wp.sSQL 
								+ ") b ) a1 where rownumber between "
								+ (wo.wp.PAGE_PAGESTART + 1)
								+ " and "
								+ (wo.wp.PAGE_PAGESTART + wo.wp.PAGE_PAGERECORDNUM);
						// Session filtering uses the keys of the shared WQLCore.tempTableMap read
						// above.
						sqlTmp = WQLFun.addSession4MSSQL(sqlTmp, keySettTempTable);
						sqlTmp = WQLFun.ScriptSwitch(sqlTmp, wo.getDbtype());
						sqlTmp = WQLFun.ScriptSwitch(sqlTmp, wo.getDbtype());
						
						// This page statement is prepared and closed inside the block; wo.wp.st is
						// then overwritten by the main prepare below.
						wo.wp.st = wo.wp.conn.prepareStatement(sqlTmp);

						for (int i = 0; i < paraList.size(); i++) {
							ParameterBean paraBean = paraList.get(i);
												
							// 判断是否是CLOB
							if (paraBean.getType().toUpperCase().startsWith("C_")) {
								wo.wp.st.setCharacterStream(i + 1, new StringReader(
										paraBean.getValue()), paraBean.getValue()
										.length());
							} else {
								wo.wp.st.setString(i + 1, paraBean.getValue());
							}
						}
						
						logger.debug("SQL语句:\n "+ sqlTmp);
						
						wo.wp.st.execute();
						wo.wp.rs = wo.wp.st.getResultSet();
						// Page rows enter rb before the count result, which the shared execution
						// adds later because isInQuery is true on this path.
						wo.wp.rb.addResultSet(wo.wp.rs);

						logger.debug(wo.wp.rb.toString());

						try {
							if (wo.wp.st != null)
								wo.wp.st.close();
							if (wo.wp.rs != null)
								wo.wp.rs.close();
						} catch (SQLException x) {
							logger.errorWithNoException("关闭st,rs出错" + x.toString());
						}
					}

					// Wrapping sSQL makes the shared execution return the total row count across
					// all pages, and the same condition as the page block keeps the two in step.
					if (wo.wp.PAGE_PAGESTART != -99 && wo.wp.PAGE_PAGERECORDNUM != -99 && wo.wp.SORT_ORDERBYFIELD.length() > 0) {
						wo.wp.sSQL = "select count(1) PAGE_TOTALRECORDNUM from ( "
								+ wo.wp.sSQL
								+ ") TOTALRECORDVIEW";
					}
				}
				
				// Runs on every MSSQL path, so plain queries and the count query both get session
				// filtering and script switching.
				wo.wp.sSQL = WQLFun.addSession4MSSQL(wo.wp.sSQL, keySettTempTable);
				wo.wp.sSQL = WQLFun.ScriptSwitch(wo.wp.sSQL, wo.getDbtype());
				logger.debug("SQL语句:\n "+ wo.wp.sSQL);			
					
			} else if ("hahaha".equals(wo.getDbtype())) {
				sql_preparestr = WQLFun.addTableSchema(wo.wp.sSQL, "dbo");
				
				// 加入会话过滤不同执行体创建的临时表
				Set keySettTempTable = WQLCore.tempTableMap.keySet();

				// This branch pages by ordering the whole query and letting rb take the page from
				// the result, instead of wrapping the query in row_number.
				if (this.isInQuery && this.isPageQuery) {
					if (wo.wp.PAGE_PAGESTART != -99
							&& wo.wp.PAGE_PAGERECORDNUM != -99
							&& wo.wp.SORT_ORDERBYFIELD.length() > 0) {
						sql_preparestr = WQLFun.addSession4MSSQL(wo.wp.sSQL+" ORDER BY "+wo.wp.SORT_ORDERBYFIELD,
								keySettTempTable);						
						sql_preparestr = WQLFun.ScriptSwitch(sql_preparestr, wo.getDbtype());
						// A scroll-insensitive, read-only result lets the cursor be positioned
						// rather than read strictly forward.
						wo.wp.st = wo.wp.conn.prepareStatement(sql_preparestr,
								ResultSet.TYPE_SCROLL_INSENSITIVE,
								ResultSet.CONCUR_READ_ONLY);

						for (int i = 0; i < paraList.size(); i++) {
							ParameterBean paraBean = paraList.get(i);

							// 判断是否是CLOB
							if (paraBean.getType().toUpperCase()
									.startsWith("C_")) {
								wo.wp.st.setCharacterStream(i + 1,
										new StringReader(paraBean.getValue()),
										paraBean.getValue().length());
							} else {
								wo.wp.st
										.setString(i + 1, paraBean.getValue());
							}

						}
						logger.debug("SQL语句:\n "+ wo.wp.sSQL + " ORDER BY "+ wo.wp.SORT_ORDERBYFIELD);
						wo.wp.st.execute();
						wo.wp.rs = wo.wp.st.getResultSet();
						// rb receives the start and end as bounds: start 20 with 10 records passes
						// 20 and 30.
						wo.wp.rb.addSplitPageResultSet(wo.wp.rs,
								wo.wp.PAGE_PAGESTART, wo.wp.PAGE_PAGESTART
										+ wo.wp.PAGE_PAGERECORDNUM);

						try {
							if (wo.wp.st != null)
								wo.wp.st.close();

							if (wo.wp.rs != null)
								wo.wp.rs.close();
						} catch (SQLException x) {
							logger.errorWithNoException("关闭st,rs出错"
									+ x.toString());
						}

						// Here the count wrapper sits inside the page block, which has the same
						// effect as the separate check in the other branches.
						wo.wp.sSQL = "select count(1) PAGE_TOTALRECORDNUM from ( "
								+ wo.wp.sSQL
								+ ") TOTALRECORDVIEW";
					}
				}
				wo.wp.sSQL = WQLFun.addSession4MSSQL(wo.wp.sSQL, keySettTempTable);
				wo.wp.sSQL = WQLFun.ScriptSwitch(wo.wp.sSQL, wo.getDbtype());
				logger.debug("SQL语句:\n "+ wo.wp.sSQL);
			} else if (DataType.ORACLE.equals(wo.getDbtype())) {				
				// 为SQL语句加入Schema, 默认为用户名下的表，但没有Dbname到Schema的映射关系，在此补中
				sql_preparestr = WQLFun.addTableSchema(wo.wp.sSQL, wo.getDbname());
				if (this.isInQuery && this.isPageQuery) {
					if (wo.wp.PAGE_PAGESTART != -99
							&& wo.wp.PAGE_PAGERECORDNUM != -99
							&& wo.wp.SORT_ORDERBYFIELD.length() > 0) {
						// Same bounds as MSSQL, written as > start and <= start + count: start 0
						// with 10 records keeps rows 1 to 10.
						String sqlTmp = "select * from (select PAGE_SRCRESULTSET_1.*, row_number() over(order by "
								+ wo.wp.SORT_ORDERBYFIELD
								+ ")"
								+ " as SORT_INDEXFIELDALIAS  from ( "
								+ wo.wp.sSQL
								+ " ) PAGE_SRCRESULTSET_1 ) PAGE_SRCRESULTSET_2 " 
								+"where PAGE_SRCRESULTSET_2.SORT_INDEXFIELDALIAS <= "
								+ (wo.wp.PAGE_PAGESTART + wo.wp.PAGE_PAGERECORDNUM) 
								+ " and PAGE_SRCRESULTSET_2.SORT_INDEXFIELDALIAS > "
								+ wo.wp.PAGE_PAGESTART;
						// No session filter is added for Oracle; only ScriptSwitch rewrites the
						// page query.
						sqlTmp = WQLFun.ScriptSwitch(sqlTmp, wo.getDbtype());
						
						wo.wp.st = wo.wp.conn.prepareStatement(sqlTmp);
						for (int i = 0; i < paraList.size(); i++) {
							ParameterBean paraBean = paraList.get(i);
											
							// 判断是否是CLOB
							if (paraBean.getType().toUpperCase().startsWith("C_")) {
								wo.wp.st.setCharacterStream(i + 1, new StringReader(
										paraBean.getValue()), paraBean.getValue()
										.length());
							} else {
								wo.wp.st.setString(i + 1, paraBean.getValue());
							}
						}
						
						logger.debug("SQL语句:\n "+ sqlTmp);
						
						wo.wp.st.execute();
						wo.wp.rs = wo.wp.st.getResultSet();	
						wo.wp.rb.addResultSet(wo.wp.rs);
						
						logger.debug(wo.wp.rb.toString());

						try {
							if (wo.wp.st != null)
								wo.wp.st.close();
							if (wo.wp.rs != null)
								wo.wp.rs.close();
						} catch (SQLException x) {
							logger.errorWithNoException("关闭st,rs出错" + x.toString());
						}
					}
					if (wo.wp.PAGE_PAGESTART != -99 && wo.wp.PAGE_PAGERECORDNUM != -99 && wo.wp.SORT_ORDERBYFIELD.length() > 0) { // 获得总记录数
						wo.wp.sSQL = "select count(1) PAGE_TOTALRECORDNUM from ( "
								+ wo.wp.sSQL
								+ ") TOTALRECORDVIEW";
					}
				}					
				wo.wp.sSQL = WQLFun.ScriptSwitch(wo.wp.sSQL, wo.getDbtype());
				logger.debug("SQL语句:\n "+ wo.wp.sSQL);
			} else if (DataType.DB2.equals(wo.getDbtype())) { // db2
				// 为SQL语句加入Schema, 默认为用户名下的表，但没有Dbname到Schema的映射关系，在此补中
				sql_preparestr = WQLFun.addTableSchema(wo.wp.sSQL, wo.getDbname());
				// 加入会话过滤不同执行体创建的临时表
				Set keySettTempTable = WQLCore.tempTableMap.keySet();

				if (this.isInQuery && this.isPageQuery) {
					if (wo.wp.PAGE_PAGESTART != -99
							&& wo.wp.PAGE_PAGERECORDNUM != -99
							&& wo.wp.SORT_ORDERBYFIELD.length() > 0) {
						String sqlTmp = "select * from (select PAGE_SRCRESULTSET_1.*, row_number() over(order by "
								+ wo.wp.SORT_ORDERBYFIELD
								+ ")"
								+ " as SORT_INDEXFIELDALIAS  from ( "
								+ wo.wp.sSQL
								+ " ) PAGE_SRCRESULTSET_1 ) PAGE_SRCRESULTSET_2 " 
								+"where PAGE_SRCRESULTSET_2.SORT_INDEXFIELDALIAS <= "
								+ (wo.wp.PAGE_PAGESTART + wo.wp.PAGE_PAGERECORDNUM) 
								+ " and PAGE_SRCRESULTSET_2.SORT_INDEXFIELDALIAS > "
								+ wo.wp.PAGE_PAGESTART;
						// DB2 adds its own session filter before ScriptSwitch, in the same order
						// used for the main statement below.
						sqlTmp = WQLFun.addSession4DB2(sqlTmp, keySettTempTable);
						sqlTmp = WQLFun.ScriptSwitch(sqlTmp, wo.getDbtype());
						wo.wp.st = wo.wp.conn.prepareStatement(sqlTmp);
						for (int i = 0; i < paraList.size(); i++) {
							ParameterBean paraBean = paraList.get(i);
								
							// 判断是否是CLOB
							if (paraBean.getType().toUpperCase().startsWith("C_")) {
								wo.wp.st.setCharacterStream(i + 1, new StringReader(
										paraBean.getValue()), paraBean.getValue()
										.length());
							} else {
								wo.wp.st.setString(i + 1, paraBean.getValue());
							}
						}
						
						logger.debug("SQL语句:\n "+ sqlTmp);
							
						wo.wp.st.execute();
						wo.wp.rs = wo.wp.st.getResultSet();
						wo.wp.rb.addResultSet(wo.wp.rs);
						
						logger.debug(wo.wp.rb.toString());
							
						try {
							if (wo.wp.st != null)
								wo.wp.st.close();
							if (wo.wp.rs != null)
								wo.wp.rs.close();
						} catch (SQLException x) {
							logger.errorWithNoException("关闭st,rs出错" + x.toString());
						}
					}				
					if (wo.wp.PAGE_PAGESTART != -99 && wo.wp.PAGE_PAGERECORDNUM != -99 && wo.wp.SORT_ORDERBYFIELD.length() > 0) { // 获得总记录数
						wo.wp.sSQL = "select count(1) PAGE_TOTALRECORDNUM from ( "
								+ wo.wp.sSQL
								+ ") TOTALRECORDVIEW";
					}
				}					
				// The filtered text is switched and stored back in sSQL, which the shared
				// execution then prepares.
				sql_preparestr = WQLFun.addSession4DB2(wo.wp.sSQL, keySettTempTable);
				wo.wp.sSQL = WQLFun.ScriptSwitch(sql_preparestr, wo.getDbtype());
				logger.debug("SQL语句:\n "+ wo.wp.sSQL);
			} else if (DataType.MYSQL.equals(wo.getDbtype())) {
				// The hint is prepended before paging, so it also sits at the start of the page
				// query and inside the count subquery.
				if (wo.isHint()) {
					wo.wp.sSQL = wo.getHint() + wo.wp.sSQL;
				}

				if (this.isInQuery && this.isPageQuery) {
					if (wo.wp.PAGE_PAGESTART != -99
							&& wo.wp.PAGE_PAGERECORDNUM != -99
							&& wo.wp.SORT_ORDERBYFIELD.length() > 0) {
						// MySQL limit takes the offset and then the row count: start 20 with 10
						// records skips 20 rows and returns rows 21 to 30.
						String sqlTmp = wo.wp.sSQL + " order by "
								+ wo.wp.SORT_ORDERBYFIELD + " limit "
								+ wo.wp.PAGE_PAGESTART + "," + wo.wp.PAGE_PAGERECORDNUM;
						sqlTmp = WQLFun.ScriptSwitch(sqlTmp, wo.getDbtype());
							
						wo.wp.st = wo.wp.conn.prepareStatement(sqlTmp);

						for (int i = 0; i < paraList.size(); i++) {
							ParameterBean paraBean = paraList.get(i);
														
							// 判断是否是CLOB
							if (paraBean.getType().toUpperCase().startsWith("C_")) {
								wo.wp.st.setCharacterStream(i + 1, new StringReader(
										paraBean.getValue()), paraBean.getValue()
										.length());
							} else {
								wo.wp.st.setString(i + 1, paraBean.getValue());
							}
						}
						
						logger.debug("SQL语句:\n "+ sqlTmp);
						
						wo.wp.st.execute();
						wo.wp.rs = wo.wp.st.getResultSet();
						wo.wp.rb.addResultSet(wo.wp.rs);

						logger.debug(wo.wp.rb.toString());

						try {
							if (wo.wp.st != null)
								wo.wp.st.close();
							if (wo.wp.rs != null)
								wo.wp.rs.close();
						} catch (SQLException x) {
							logger.errorWithNoException("关闭st,rs出错" + x.toString());
						}
					}

					if (wo.wp.PAGE_PAGESTART != -99 && wo.wp.PAGE_PAGERECORDNUM != -99 && wo.wp.SORT_ORDERBYFIELD.length() > 0) {
						// Counts with count(*), where the other branches use count(1); both count
						// every row.
						wo.wp.sSQL = "select count(*) PAGE_TOTALRECORDNUM from ( "
								+ wo.wp.sSQL + ") TOTALRECORDVIEW";
					}
				}					
				wo.wp.sSQL = WQLFun.ScriptSwitch(wo.wp.sSQL, wo.getDbtype());
				logger.debug("SQL语句:\n "+ wo.wp.sSQL);
			}

			// lstep1 is taken before prepare, so the reported database time covers preparing,
			// binding and executing.
			long lstep1 = System.currentTimeMillis();

			wo.wp.st = wo.wp.conn.prepareStatement(wo.wp.sSQL);

			// Types beginning with C_ in any case are streamed as character data with the value's
			// length, and all other types are bound as strings.
			for (int i = 0; i < paraList.size(); i++) {
				ParameterBean paraBean = paraList.get(i);
							

				// 判断是否是CLOB
				if (paraBean.getType().toUpperCase().startsWith("C_")) {
					wo.wp.st.setCharacterStream(i + 1,
							new StringReader(paraBean.getValue()), paraBean
									.getValue().length());
				} else {
					wo.wp.st.setString(i + 1, paraBean.getValue());
				}

				logger.debug("[" + i + "][" + paraBean.getValue() + "]");
			}

			wo.wp.st.execute();
			wo.wp.rs = wo.wp.st.getResultSet();
			long lstep2 = System.currentTimeMillis();
			
			// Top-level queries hand the result set to setQueryParam, while subqueries add it to
			// rb after any page rows added above.
			if (!isInQuery) {
				wo.wp.setQueryParam(wo.wp.rs);
			}else{// 子查询：结果存入rb

				wo.wp.rb.addResultSet(wo.wp.rs);

				logger.debug(wo.wp.rb.toString());
			}
				
			long lstep3 = System.currentTimeMillis();
			// For example, lstep1 1000, lstep2 1040 and lstep3 1050 log 50 ms in total, 40 in the
			// database and 10 in the middle tier.
			logger.debug("【"+wo.getCode()+"】，SQL执行时间: " + (lstep3 - lstep1)
					+ "毫秒,其中，数据库查询耗时=" + (lstep2 - lstep1) + ",中间层数据处理耗时="
					+ (lstep3 - lstep2));

			wo.wp._state = true;
		} catch (Exception e) {
			// Any failure, including one in a page query, lands here. sSQL then holds whatever
			// stage it had reached, so the logged statement may be the query before the count
			// wrapper.
			e.printStackTrace();
			logger.errorWithNoException("数据库SELECT出错:\n "
					+ WQLFun.ScriptSwitch(wo.wp.sSQL, wo.getDbtype())
					+ " \n" + e.toString());
			
			for (int i = 0; i < paraList.size(); i++) {
				ParameterBean paraBean = paraList.get(i);
				logger.errorWithNoException("[" + i + "][" + paraBean.getValue() + "]");
			}
			
			// The error is kept as the current InfoError and also appended to ALInfoError; E0018
			// marks a failed SELECT.
			wo.wp.InfoError = new ErrorBean();
			wo.wp.InfoError.setCode("E0018");
			wo.wp.InfoError.setDescription("数据库SELECT出错:\n " + wo.wp.sSQL + " \n"
					+ e.toString());

			wo.wp.ALInfoError.add(wo.wp.InfoError);
			wo.wp._state = false;
		} finally {
			// Statement and result are closed and the fields nulled on every path, so a later exec
			// starts without stale handles; a failed close also turns the return value false.
			try {
				if (wo.wp.st != null)
					wo.wp.st.close();
				wo.wp.st = null;
				if (wo.wp.rs != null)
					wo.wp.rs.close();
				wo.wp.rs = null;
			} catch (SQLException x) {
				logger.errorWithNoException("关闭st,rs出错" + x.toString());
				wo.wp._state = false;
			}
		}

		return wo.wp._state;

	}
	
	/**
	 * sql 替换技巧(序号1)：含 union(all) 时原样返回小写的sql，否则交由change_2处理
	 */
	public static String change_1(String sql){
		// Everything is lower-cased first, so every return path gives lower-case text apart from
		// the SELECT 1 FROM prefix that change_2 adds.
		String instr = sql.toLowerCase();
		String str_res = "";
		
		//union all
		String reg = "union[^\\w]+all";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(instr);
		
		// A union, or union all with any run of non-word characters between the words, anywhere in
		// the text (even inside a subquery) returns the query without rewriting.
		if (matcher.find()){
			return instr;
		}
		
		//union
		reg = "\\bunion\\b";
		pattern = Pattern.compile(reg);
		matcher = pattern.matcher(instr);
		
		if (matcher.find()){
			return instr;
		}
		return change_2(instr);
	}
	
	/**
	 * sql 替换技巧((序号1)，把最外层 from 之前的字段列表换成 SELECT 1
	 */
	public static String change_2(String sql){
		int nEnd = 0;
		
		sql = uString.rtrim(uString.ltrim(sql));//去掉前后空格，下面的位置按去掉后的sql计算
		String instr = sql;		
		instr = instr.toLowerCase();//转成小写
		instr = uString.ltrim(instr);//去掉前后空格
		instr = uString.rtrim(instr);		
		// Each space becomes " ^", so after splitting on spaces every token but the first starts
		// with a ^ that stands for the space before it, and the token lengths add up to positions
		// in sql.
		instr = instr.replaceAll(" ", " ^");
		String[] arr = instr.split(" ", -1);
		
		int nQuit = 0;
		for (int i = 0; i < arr.length; i++){
			String str = arr[i];			
			// nEnd is the index just past the current token in sql: for "select a from t" the
			// tokens select, ^a and ^from give 6, 8 and 13, and index 13 is the space after from.
			nEnd = nEnd + str.length();
			 
			// Stripping the marker gives the bare word for matching; a lone ^ from a run of spaces
			// becomes a space that matches nothing.
			if (1 == str.length()){
				if ("^".equals(str)){
					str = " ";
				}				
			}
			else{
				if (str.startsWith("^")){
					str = str.substring(1);
				}
				else{
					str = str.substring(0);
				}
			}
			
			// nQuit counts open select keywords, including ones joined to a parenthesis, so the
			// from of a subquery in the field list closes that subquery: in "select (select max(x)
			// from u) c from t" it goes 1, 2, 1, 0 and stops at the last from.
			if (str.startsWith("select") || str.startsWith("(select")) {
				nQuit++;
			}			
			
			// Only a token that is exactly from or from( counts; a from joined to other
			// characters, or separated by a tab or newline, is not seen.
			if (("from".equals(str) || "from(".equals(str)) && --nQuit == 0){
				break;
			}
		}
		
		instr = instr.replaceAll("[\\^]", "");		
		// If the loop ends without an outer from, nEnd reaches the full length (for "select 1" it
		// is 6 + 2 = 8) and the trimmed input comes back.
		if (nEnd >= sql.length()){//没有最外层 from，原样返回
			return sql;
		}
		// nEnd + 1 skips the space after from; in the example sql.substring(14) is t, giving "
		// SELECT 1 FROM t ".
		String res = " SELECT 1 FROM " + sql.substring(nEnd + 1) + " "; 
		return res;
	}
	
	/**
	 * sql 替换技巧((序号2)，把最外层 from 之前的字段列表换成 SELECT 1
	 */
	private String change222(String sql){
		// Records which form of from ended the scan so the prefix can restore it.
		String fromStr = "";
		int nEnd = 0;
		
		sql = uString.rtrim(uString.ltrim(sql));//去掉前后空格，下面的位置按去掉后的sql计算
		String instr = sql;		
		instr = instr.toLowerCase();//转成小写
		instr = uString.ltrim(instr);//去掉前后空格
		instr = uString.rtrim(instr);		
		instr = instr.replaceAll(" ", " ^");
		String[] arr = instr.split(" ", -1);
		
		int nQuit = 0;
		for (int i = 0; i < arr.length; i++){
			String str = arr[i];			
			nEnd = nEnd + str.length();
			 
			if (1 == str.length()){
				if ("^".equals(str)){
					str = " ";
				}				
			}
			else{
				if (str.startsWith("^")){
					str = str.substring(1);
				}
				else{
					str = str.substring(0);
				}
			}
			
			if (str.startsWith("select") || str.startsWith("(select")) {
				nQuit++;
			}			
						
			if ("from".equals(str)){
				if (--nQuit == 0){
					fromStr = " FROM ";
					break;
				}
			}
			else if("from(".equals(str)){
				if (--nQuit == 0){
					fromStr = " FROM ( ";
					break;
				}
			}
		}
		
		instr = instr.replaceAll("[\\^]", "");		
		if (nEnd >= sql.length()){//没有最外层 from，原样返回
			return sql;
		}
		String res = " SELECT 1 " + fromStr + sql.substring(nEnd + 1) + " "; 
		return res;
	}
}
