/*
 * Collects the outcome of one WQL run: a success flag, error, dump and trace lists, and an ordered
 * list of result sets. Each JDBC ResultSet is copied in full into a row list through
 * WQLRowSetDynaClass. Callers then read result sets by index and turn them into JSON arrays, a
 * single JSON row, a {total, rows} page object, or instances of a class filled through its
 * setters. An index with no result set reads as an empty list, so conversions give empty or null
 * results instead of throwing.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.util.uString;

/**
 * WQL执行结果：成功标志、错误/输出/跟踪信息，以及若干结果集。
 * 每个结果集是 BasicDynaBean 的列表，属性名为小写的列标签（保留 as 别名）。
 */
public class ResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 分页查询总记录数的列名（结果集1）
	 */
	private static final String PAGE_TOTALRECORDNUM = "page_totalrecordnum";

	/**
	 * 1 means success; any other value, including the default 0, makes isSuccess false.
	 */
	private int sucess = 0;	//1成功 0失败
	private ArrayList infoError = new ArrayList();
	private ArrayList infoDump = new ArrayList();
	private ArrayList infoTrace = new ArrayList();
	private ArrayList<ArrayList> resultSets = new ArrayList<ArrayList>();

	public boolean isSuccess() {
		return sucess == 1;
	}

	public int getSucess() {
		return sucess;
	}

	public void setSucess(int sucess) {
		this.sucess = sucess;
	}

	public ArrayList getInfoError() {
		return infoError;
	}

	public void setInfoError(ArrayList infoError) {
		this.infoError = infoError == null ? new ArrayList() : infoError;
	}

	public ArrayList getInfoDump() {
		return infoDump;
	}

	public void setInfoDump(ArrayList infoDump) {
		this.infoDump = infoDump == null ? new ArrayList() : infoDump;
	}

	public ArrayList getInfoTrace() {
		return infoTrace;
	}

	public void setInfoTrace(ArrayList infoTrace) {
		this.infoTrace = infoTrace == null ? new ArrayList() : infoTrace;
	}

	//------------------------------------------------------------------------------
	// 结果集
	//------------------------------------------------------------------------------

	/**
	 * 复制结果集的全部行（调用后语句即被关闭），列名小写，使用列标签
	 */
	public void addResultSet(ResultSet rs) throws SQLException {
		resultSets.add(copyRows(rs));
	}

	/**
	 * 添加已有的行列表
	 */
	public void addResultSet(ArrayList rows) {
		// A null list is stored as an empty one, so it still takes an index and the indexes of
		// later result sets line up.
		resultSets.add(rows == null ? new ArrayList() : rows);
	}

	/**
	 * 复制结果集中 [from, to) 的行
	 */
	public void addSplitPageResultSet(ResultSet rs, int from, int to) throws SQLException {
		ArrayList rows = copyRows(rs);
		ArrayList page = new ArrayList();
		// The whole result set is copied first and then sliced. A negative from starts at row 0
		// and to is clipped to the row count: from=10, to=20 over 15 rows keeps rows 10 to 14.
		for (int i = Math.max(from, 0); i < to && i < rows.size(); i++) {
			page.add(rows.get(i));
		}
		resultSets.add(page);
	}

	private ArrayList copyRows(ResultSet rs) throws SQLException {
		// A null ResultSet counts as an empty result set and still takes an index.
		if (rs == null) {
			return new ArrayList();
		}
		return new ArrayList(new WQLRowSetDynaClass(rs, true, true).getRows());
	}

	/**
	 * 第n个结果集，不存在时返回空列表
	 */
	public ArrayList getResultSet(int n) {
		if (n < 0 || n >= resultSets.size()) {
			return new ArrayList();
		}
		return resultSets.get(n);
	}

	public int getResultCount() {
		return resultSets.size();
	}

	//------------------------------------------------------------------------------
	// 转换
	//------------------------------------------------------------------------------

	/**
	 * 第n个结果集转为JSON数组，键为小写列名，值为文本
	 */
	public JSONArray getResultJSONArray(int n) {
		JSONArray jrows = new JSONArray();
		ArrayList rows = getResultSet(n);
		for (int i = 0; i < rows.size(); i++) {
			jrows.add(row2JSON((DynaBean) rows.get(i)));
		}
		return jrows;
	}

	/**
	 * 第n个结果集的第一行，没有数据时返回null
	 */
	public JSONObject uniqueResult(int n) {
		ArrayList rows = getResultSet(n);
		if (rows.size() == 0) {
			return null;
		}
		return row2JSON((DynaBean) rows.get(0));
	}

	/**
	 * 分页结果 {total, rows}：total取结果集1的page_totalrecordnum，没有时为结果集0的行数
	 */
	public JSONObject pageResult() {
		JSONArray jrows = getResultJSONArray(0);
		// The row count of result set 0 is the fallback total. It is replaced only when result set
		// 1 has a first row with a parsable page_totalrecordnum; for example " 125 " trims to 125.
		long total = jrows.size();
		JSONObject jcount = uniqueResult(1);
		if (jcount != null && jcount.has(PAGE_TOTALRECORDNUM)) {
			try {
				total = Long.parseLong(jcount.getString(PAGE_TOTALRECORDNUM).trim());
			} catch (NumberFormatException e) {
				//保留行数
			}
		}
		JSONObject jres = new JSONObject();
		jres.put("total", total);
		jres.put("rows", jrows);
		return jres;
	}

	/**
	 * 第n个结果集的每一行复制为一个clazz对象：按列名找 set 方法（忽略大小写，
	 * 其次忽略下划线），String 参数取文本值，其它类型经 ConvertUtils 转换
	 */
	public <T> ArrayList<T> getObjects(int n, Class<T> clazz) {
		ArrayList<T> objs = new ArrayList<T>();
		ArrayList rows = getResultSet(n);
		if (rows.size() == 0) {
			return objs;
		}
		HashMap<String, Method> setters = getSetters(clazz);
		for (int i = 0; i < rows.size(); i++) {
			objs.add(row2Object((DynaBean) rows.get(i), clazz, setters));
		}
		return objs;
	}

	/**
	 * 第n个结果集的第一行复制为一个clazz对象，没有数据时返回null
	 */
	public <T> T getObject(int n, Class<T> clazz) {
		ArrayList rows = getResultSet(n);
		if (rows.size() == 0) {
			return null;
		}
		return row2Object((DynaBean) rows.get(0), clazz, getSetters(clazz));
	}

	/**
	 * Keys are the lower-cased property names, and each value is turned into text by
	 * uString.getSQLFieldValue, so the JSON holds strings rather than typed values.
	 */
	private JSONObject row2JSON(DynaBean row) {
		JSONObject jrow = new JSONObject();
		DynaProperty[] props = row.getDynaClass().getDynaProperties();
		for (int i = 0; i < props.length; i++) {
			String name = props[i].getName();
			jrow.put(name.toLowerCase(), uString.getSQLFieldValue(row.get(name)));
		}
		return jrow;
	}

	/**
	 * Indexes every public one-argument method named set plus something by the lower-cased rest of
	 * its name; setUserName becomes "username". When overloads share a name, the one getMethods
	 * returns last wins.
	 */
	private HashMap<String, Method> getSetters(Class clazz) {
		HashMap<String, Method> setters = new HashMap<String, Method>();
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1) {
				setters.put(m.getName().substring(3).toLowerCase(), m);
			}
		}
		return setters;
	}

	private <T> T row2Object(DynaBean row, Class<T> clazz, HashMap<String, Method> setters) {
		try {
			T obj = clazz.getDeclaredConstructor().newInstance();
			DynaProperty[] props = row.getDynaClass().getDynaProperties();
			for (int i = 0; i < props.length; i++) {
				// The lower-cased column name is tried first, then the same name without
				// underscores. Column user_name thus matches setUsername through "username";
				// columns with no setter are skipped.
				String name = props[i].getName().toLowerCase();
				Method m = setters.get(name);
				if (m == null) {
					m = setters.get(name.replace("_", ""));
				}
				if (m == null) {
					continue;
				}
				Object value = row.get(props[i].getName());
				Class ptype = m.getParameterTypes()[0];
				// String setters get the text value even when the column is null. A value already
				// of the parameter type is passed as is, and other non-null values go through text
				// and ConvertUtils. Null values are left unset for setters that do not take a
				// String.
				if (String.class.equals(ptype)) {
					m.invoke(obj, uString.getSQLFieldValue(value));
				} else if (value != null && ptype.isInstance(value)) {
					m.invoke(obj, value);
				} else if (value != null) {
					m.invoke(obj, ConvertUtils.convert(uString.getSQLFieldValue(value), ptype));
				}
			}
			return obj;
		} catch (Exception e) {
			// Any reflection or conversion failure, including a class without an accessible
			// no-argument constructor, is rethrown as WDKException naming the target class.
			throw new WDKException("结果集转换为" + clazz.getName() + "出错：" + e.toString(), e);
		}
	}

	/**
	 * Prints the success flag, the row count of each result set separated by commas, and the error
	 * count, e.g. ResultBean[sucess=1, resultsets=3,1, errors=0].
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ResultBean[sucess=").append(sucess).append(", resultsets=");
		for (int i = 0; i < resultSets.size(); i++) {
			sb.append(i > 0 ? "," : "").append(resultSets.get(i).size());
		}
		sb.append(", errors=").append(infoError.size()).append("]");
		return sb.toString();
	}
}
