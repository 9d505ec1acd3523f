/*
 * Holds the state of one WQL run: the JDBC objects, the ResultBean, error, dump and trace lists,
 * paging and sort settings, and a table of parameter and variable values. init clears the values
 * but keeps the type declarations made through initIOParam, so declared types outlive a run while
 * the values do not. replaceParam4SQL turns parameter references into ? and fills a ParameterBean
 * list in placeholder order for the caller to bind. replaceParam4Text writes every value inline
 * instead. Names map to keys through getKey.
 */
package org.telnotro.core.wql.core.engine.object;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telnotro.core.util.uString;
import org.telnotro.core.wql.core.bean.ErrorBean;
import org.telnotro.core.wql.core.bean.ParameterBean;
import org.telnotro.core.wql.core.bean.ResultBean;

/**
 * 工作包：一次WQL执行的连接、语句、参数和结果。
 * 
 * 参数与变量放在同一张表中，名称不分大小写：
 *   输入.x      参数或变量x的值（数组参数以逗号连接）
 *   输入明细.x  数组参数x在当前LOOP序号上的元素（x不是数组时同 输入.x）
 *   ${输入.x}   把值原样写入SQL，不作为绑定参数（用于整条SQL、排序字段等不能绑定的地方；
 *               值不经任何转义，只能来自程序，不能来自用户输入）
 * 不带 ${} 的引用在SQL中替换为 ?，值按顺序绑定。
 */
public class WP implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 参数引用：${输入.x} / ${输入明细.x}（原样写入），输入.x / 输入明细.x（绑定）
	 */
	private static final Pattern PARAM_PATTERN = Pattern.compile(
			"\\$\\{\\s*(输入明细|输入)\\.(\\w+)\\s*\\}|(输入明细|输入)\\.(\\w+)");

	private static final String SCOPE_DETAIL = "输入明细";	//数组参数

	private static final String DEFAULT_TYPE = "S_STRING";

	/**
	 * Transient, so the JDBC objects are not serialized with the rest of the state.
	 */
	public transient Connection conn;
	public transient PreparedStatement st;
	public transient ResultSet rs;

	public ResultBean rb;
	public String sSQL = "";
	public boolean _success = true;
	public boolean _state = true;

	public ErrorBean InfoError;
	public ArrayList ALInfoError;
	public ArrayList ALInfoDump;
	public ArrayList ALInfoTrace;

	public int PAGE_PAGESTART = -99;		//-99 不分页
	public int PAGE_PAGERECORDNUM = -99;	//-99 不分页
	public String SORT_ORDERBYFIELD = "";
	public int IRowsCount = 0;				//最近一条DML影响的行数

	/**
	 * IO定义、临时变量的声明：名称(大写) -> 类型域；init不清除
	 */
	private LinkedHashMap<String, String> ioTypes = new LinkedHashMap<String, String>();

	/**
	 * 参数与变量的值：名称(大写) -> String 或 String[]
	 */
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public WP() {
		init();
	}

	/**
	 * 重置一次执行的状态，保留IO声明
	 */
	public void init() {
		conn = null;
		st = null;
		rs = null;
		rb = new ResultBean();
		sSQL = "";
		_success = true;
		_state = true;
		InfoError = null;
		ALInfoError = new ArrayList();
		ALInfoDump = new ArrayList();
		ALInfoTrace = new ArrayList();
		PAGE_PAGESTART = -99;
		PAGE_PAGERECORDNUM = -99;
		SORT_ORDERBYFIELD = "";
		IRowsCount = 0;
		params.clear();
	}

	/**
	 * 声明参数，如：输入.name TYPEAS s_string、输入明细.X_ARR TYPEAS S_UUID
	 */
	public void initIOParam(String line) {
		if (line == null || "".equals(line.trim())) {
			return;
		}
		// Splits on single spaces. "x TYPEAS t" and "x t" both take t; any other shape keeps
		// S_STRING. The type is stored as written, and bindParam upper-cases it later.
		String[] arr = line.trim().split(" ");
		String type = DEFAULT_TYPE;
		if (arr.length >= 3 && "TYPEAS".equalsIgnoreCase(arr[1])) {
			type = arr[2];
		} else if (arr.length == 2) {
			type = arr[1];
		}
		// The key drops the scope, so 输入明细.X_ARR and X_ARR name the same entry.
		ioTypes.put(getKey(arr[0]), type);
	}

	/**
	 * 设置参数或变量。值为String[]时是数组参数；null为""；其它对象取其文本
	 */
	public void setParam(String name, Object value) {
		if (name == null) {
			return;
		}
		Object v;
		if (value == null) {
			v = "";
		} else if (value instanceof String || value instanceof String[]) {
			v = value;
		} else if (value instanceof Collection) {
			// Collections and object arrays become String[] with nulls as "", so they act as array
			// parameters.
			Collection c = (Collection) value;
			String[] arr = new String[c.size()];
			int i = 0;
			for (Iterator it = c.iterator(); it.hasNext(); i++) {
				Object o = it.next();
				arr[i] = o == null ? "" : o.toString();
			}
			v = arr;
		} else if (value instanceof Object[]) {
			Object[] os = (Object[]) value;
			String[] arr = new String[os.length];
			for (int i = 0; i < os.length; i++) {
				arr[i] = os[i] == null ? "" : os[i].toString();
			}
			v = arr;
		} else {
			v = value.toString();
		}
		params.put(getKey(name), v);
	}

	/**
	 * 取参数或变量的原值（String 或 String[]），不存在时为null
	 */
	public Object getParam(String name) {
		return params.get(getKey(name));
	}

	public boolean hasParam(String name) {
		return params.containsKey(getKey(name));
	}

	/**
	 * 取参数或变量的文本值：数组参数在LOOP中取第nLoop个元素（越界为""），
	 * 不在LOOP中（nLoop&lt;0）时以逗号连接；不存在时为""
	 */
	public String getParamValue(String name, int nLoop) {
		// Example: with X = {"a","b"}, nLoop 1 gives "b", nLoop 5 gives "", and nLoop -1 gives
		// "a,b".
		Object v = getParam(name);
		if (v == null) {
			return "";
		}
		if (v instanceof String[]) {
			String[] arr = (String[]) v;
			if (nLoop >= 0) {
				return nLoop < arr.length && arr[nLoop] != null ? arr[nLoop] : "";
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < arr.length; i++) {
				sb.append(i > 0 ? "," : "").append(arr[i] == null ? "" : arr[i]);
			}
			return sb.toString();
		}
		// A plain string is returned whatever nLoop is, so a scalar used as 输入明细.x reads the same
		// in every LOOP round.
		return (String) v;
	}

	/**
	 * 参数声明的类型域，未声明时为 S_STRING
	 */
	public String getParamType(String name) {
		String type = ioTypes.get(getKey(name));
		return type == null ? DEFAULT_TYPE : type;
	}

	/**
	 * SQL中的参数引用替换为 ?，每个 ? 按顺序加入一个ParameterBean；
	 * ${输入.x} 直接写入参数值
	 * @param sql SQL
	 * @param nLoop LOOP序号，不在LOOP中为-1
	 * @param paraList 输出：绑定参数
	 * @return 替换后的SQL
	 */
	public String replaceParam4SQL(String sql, int nLoop, ArrayList<ParameterBean> paraList) {
		return replaceParam(sql, nLoop, paraList);
	}

	/**
	 * 文本中的参数引用（含 ${}）都替换为参数值，用于DUMP、ERROR
	 */
	public String replaceParam4Text(String text, int nLoop) {
		return replaceParam(text, nLoop, null);
	}

	private String replaceParam(String sql, int nLoop, ArrayList<ParameterBean> paraList) {
		if (sql == null) {
			return "";
		}
		// The ${} alternative comes first, so a reference inside ${} is taken whole. Groups 1 and
		// 2 hold scope and name for the ${} form, and groups 3 and 4 for the plain form.
		Matcher m = PARAM_PATTERN.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String replacement;
			// In the ${} form the value goes into the text even when paraList is given, and no
			// ParameterBean is added.
			if (m.group(2) != null) {
				//${输入.x}：原样写入
				replacement = getParamValue(m.group(2), loopIndex(m.group(1), nLoop));
			} else {
				String name = m.group(4);
				String value = getParamValue(name, loopIndex(m.group(3), nLoop));
				if (paraList == null) {
					replacement = value;
				} else {
					// ParameterBeans are added in the same order as the ? marks, so list position
					// plus one is the JDBC index. The declared type decides how bindParam treats
					// the value.
					paraList.add(new ParameterBean(name, getParamType(name), value));
					replacement = "?";
				}
			}
			// quoteReplacement keeps $ and \ in values from being read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 输入明细 取LOOP序号上的元素，输入 取整个值
	 */
	private int loopIndex(String scope, int nLoop) {
		return SCOPE_DETAIL.equals(scope) ? nLoop : -1;
	}

	/**
	 * 非QUERY中的SELECT：首行各列存入同名变量（列标签大写），无数据时各列为""
	 */
	public void setQueryParam(ResultSet rs) throws SQLException {
		if (rs == null) {
			return;
		}
		ResultSetMetaData md = rs.getMetaData();
		// Only the first row is read. With no row each column still gets "", which overwrites any
		// earlier value of that variable.
		boolean hasRow = rs.next();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String name = md.getColumnLabel(i);
			if (name == null || "".equals(name)) {
				name = md.getColumnName(i);
			}
			String value = hasRow ? uString.getSQLFieldValue(rs.getObject(i)) : "";
			params.put(getKey(name), value);
		}
	}

	/**
	 * 名称去掉 输入./输入明细. 等前缀后转大写
	 */
	private static String getKey(String name) {
		// Everything up to the last dot is dropped, so "输入.name", "name" and "a.b.NAME" all map to
		// NAME; name must not be null.
		String key = name.trim();
		int n = key.lastIndexOf('.');
		if (n > -1) {
			key = key.substring(n + 1);
		}
		return key.toUpperCase();
	}

	/**
	 * Array values are printed element by element so their contents show in logs.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("WP[params={");
		int i = 0;
		for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); i++) {
			String key = it.next();
			Object v = params.get(key);
			sb.append(i > 0 ? ", " : "").append(key).append("=");
			if (v instanceof String[]) {
				sb.append(java.util.Arrays.toString((String[]) v));
			} else {
				sb.append(v);
			}
		}
		sb.append("}, PAGE_PAGESTART=").append(PAGE_PAGESTART)
			.append(", PAGE_PAGERECORDNUM=").append(PAGE_PAGERECORDNUM)
			.append(", SORT_ORDERBYFIELD=").append(SORT_ORDERBYFIELD).append("]");
		return sb.toString();
	}
}
