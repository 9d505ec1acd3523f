/*
 * Base class of WQL commands. Each command is created by keyword through reflection and given its
 * owning WO, first line and block contents before exec runs. Subclasses share the helpers here.
 * execChildren runs nested commands in order, and execDML builds SQL from code lines and OPTION
 * blocks, binds parameters and executes it. getCallParams reads name = expression lines, and
 * addError records errors on the WO's work package. Conditions and expressions are evaluated by a
 * recursive-descent Parser over the tokens from tokenize, resolving names against the work
 * package.
 */
package org.telnotro.core.wql.core.engine.syntax;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uMath;
import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.DataType;
import org.telnotro.core.wql.core.bean.DataTypeBean;
import org.telnotro.core.wql.core.bean.ErrorBean;
import org.telnotro.core.wql.core.bean.ParameterBean;
import org.telnotro.core.wql.core.engine.WQLFun;
import org.telnotro.core.wql.core.engine.object.WO;

/**
 * WQL命令的基类。命令类名为 wql + 关键字（大写），如 wqlSELECT。
 * 
 * list 保存块的全部内容：首行（关键字所在行）、块内代码行和已封装的嵌套命令对象、END行。
 * 
 * 条件（IF、OPTION、ORDERBY）与表达式（赋值、LOOP次数）统一由本类计算：
 *   条件    比较 [AND|OR 比较]...，AND 优先于 OR，可用括号分组
 *   比较    表达式 [运算符 表达式]，运算符 = == <> != > < >= <=；
 *           只有表达式时，值非空即为真
 *   表达式  值 [+|-|*|/ 值]...，两边都是数字时做算术，否则 + 为字符串连接
 *   值      "文字" 或 '文字'（引号重写为转义）、数字、输入.x、输入明细.x（LOOP中的元素）、
 *           变量名（未设置的名称按文字处理）
 * 两边都是数字时按数值比较，否则按字符串比较。空值判断写作：输入.x <> ""
 */
public abstract class IWQL {

	public static WDKLogger logger = new WDKLogger(IWQL.class.getName());

	protected WO wo;

	/**
	 * 块的首行，如 IF 输入.flag = "1"、LOOP 输入.count
	 */
	protected String cmdline = "";

	/**
	 * Entries are either String lines or nested IWQL objects; each helper below skips the kind it
	 * does not handle.
	 */
	protected ArrayList list = new ArrayList();

	/**
	 * 按关键字创建命令对象
	 * @param cmd 关键字，如 SELECT、query
	 * @return 命令对象
	 */
	public static IWQL newInstance(String cmd) {
		// The class name is built from the upper-cased keyword, so "query" loads wqlQUERY from
		// this package. An unknown keyword throws a RuntimeException that names it.
		String keyword = cmd.trim().toUpperCase();
		String className = IWQL.class.getPackage().getName() + ".wql" + keyword;
		try {
			return (IWQL) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("不支持的WQL命令：" + keyword);
		} catch (Exception e) {
			throw new RuntimeException("WQL命令" + keyword + "创建失败：" + e.toString(), e);
		}
	}

	/**
	 * 设置命令的执行环境
	 * @param wo 所属WO
	 * @param cmdLine 块的首行
	 * @param lines 块的内容
	 */
	public void setWQL(WO wo, String cmdLine, ArrayList lines) {
		this.wo = wo;
		this.cmdline = cmdLine == null ? "" : cmdLine;
		this.list = lines == null ? new ArrayList() : lines;
	}

	/**
	 * 执行命令
	 * @param nLoop LOOP序号，不在LOOP中为-1
	 * @return 执行成功
	 */
	public abstract boolean exec(int nLoop);

	/**
	 * 首行去掉关键字后的内容
	 */
	protected String getCmdArgs() {
		return getArgs(cmdline);
	}

	private static String getArgs(String line) {
		String s = line == null ? "" : line.trim();
		// Returns everything after the first space, trimmed; a line with no space, such as "END",
		// gives "".
		int n = s.indexOf(' ');
		return n < 0 ? "" : s.substring(n + 1).trim();
	}

	/**
	 * 按顺序执行块中嵌套的命令对象，有一个失败即停止
	 */
	protected boolean execChildren(int nLoop) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof IWQL) {
				if (!((IWQL) o).exec(nLoop)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * OPTION/ORDERBY 行的条件：去掉关键字后按条件计算，没有条件时为真
	 * @param line 如 OPTION 输入.name <> ""
	 * @param nLoop LOOP序号
	 * @return 条件成立
	 */
	protected boolean OPTION_Process(String line, int nLoop) {
		String cond = getArgs(line);
		if ("".equals(cond)) {
			return true;
		}
		return evalCondition(cond, nLoop);
	}

	/**
	 * 计算条件
	 */
	protected boolean evalCondition(String cond, int nLoop) {
		Parser p = new Parser(cond, nLoop);
		boolean result = p.parseOr();
		// end throws if tokens remain, so trailing text such as a stray ) is a syntax error rather
		// than being ignored.
		p.end();
		logger.debug("WQL条件[" + cond + "]=" + result);
		return result;
	}

	/**
	 * 计算表达式
	 */
	protected String evalExpression(String expr, int nLoop) {
		Parser p = new Parser(expr, nLoop);
		String result = p.parseExpr();
		p.end();
		return result;
	}

	//------------------------------------------------------------------------------
	//
	// INSERT/UPDATE/DELETE/EXECSQL 共用的执行
	//
	//------------------------------------------------------------------------------

	/**
	 * 拼接块中的SQL行（OPTION 与 SELECT 中相同：条件成立时以 AND 追加），
	 * 参数绑定后执行，影响行数记入 IRowsCount
	 * @param nLoop LOOP序号
	 * @param isExecSQL EXECSQL：首行去掉关键字，用 execute 执行任意语句
	 * @return 执行成功
	 */
	protected boolean execDML(int nLoop, boolean isExecSQL) {
		// keyword is the first word of the first line, and its END line (END plus keyword) is
		// dropped from the SQL.
		String keyword = cmdline.trim().split(" ")[0].toUpperCase();
		StringBuffer sql = new StringBuffer();
		Stack stack = new Stack();
		String cmd = "";
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (!(o instanceof String)) {
				continue;
			}
			String wql = (String) o;
			String cmdStr = wql.split(" ")[0].toUpperCase();
			// For EXECSQL the keyword is stripped, so the rest of the first line starts the
			// statement; cmdStr was already taken from the unstripped line.
			if (i == 0 && isExecSQL) {
				wql = getArgs(wql);
			}
			if (("END" + keyword).equals(cmdStr)) {
				continue;
			} else if ("OPTION".equals(cmdStr)) {
				// Inside an OPTION block, lines are pushed on the stack instead of appended, and
				// the OPTION line marks the bottom of the block.
				stack.push(wql);
				cmd = "OPTION";
			} else if ("ENDOPTION".equals(cmdStr)) {
				String sql_options = "";
				boolean ispass = false;
				// Pops back to the nearest OPTION line, rebuilding the block's SQL in its written
				// order, then evaluates that line's condition. Example: OPTION 输入.name <> ""
				// around name = 输入.name appends " AND name = 输入.name " only when name is
				// non-empty.
				while (stack.size() > 0) {
					String _wql = (String) stack.pop();
					if (_wql.toUpperCase().startsWith("OPTION")) {
						ispass = OPTION_Process(_wql, nLoop);
						break;
					}
					sql_options = _wql + " " + sql_options;
				}
				if (ispass) {
					sql.append(" AND " + sql_options + " ");
				}
				cmd = "";
			} else if (!"".equals(cmd)) {
				stack.push(wql);
			} else {
				sql.append(wql + " ");
			}
		}

		ArrayList<ParameterBean> paraList = new ArrayList<ParameterBean>();
		try {
			// Parameters become ? first. Then SUBSELECT is renamed, temporary tables are prefixed
			// for MSSQL or DB2, and table names are adjusted for the database type.
			wo.wp.sSQL = wo.wp.replaceParam4SQL(sql.toString(), nLoop, paraList);
			// 去掉SUBSELECT
			wo.wp.sSQL = wo.wp.sSQL.replaceAll("(?i)SUBSELECT", "SELECT");
			if (DataType.MSSQL.equals(wo.getDbtype())) {
				wo.wp.sSQL = WQLFun.addSession4MSSQL(wo.wp.sSQL, WQLCore.tempTableMap.keySet());
			} else if (DataType.DB2.equals(wo.getDbtype())) {
				wo.wp.sSQL = WQLFun.addSession4DB2(wo.wp.sSQL, WQLCore.tempTableMap.keySet());
			}
			wo.wp.sSQL = WQLFun.ScriptSwitch(wo.wp.sSQL, wo.getDbtype());
			logger.debug("SQL语句:\n " + wo.wp.sSQL);

			wo.wp.st = wo.wp.conn.prepareStatement(wo.wp.sSQL);
			for (int i = 0; i < paraList.size(); i++) {
				bindParam(wo.wp.st, i + 1, paraList.get(i));
				logger.debug("[" + i + "][" + paraList.get(i).getValue() + "]");
			}

			int nRows;
			// EXECSQL uses execute, whose update count is -1 when the result is a ResultSet or has
			// no count; negative counts are stored as 0.
			if (isExecSQL) {
				wo.wp.st.execute();
				nRows = wo.wp.st.getUpdateCount();
			} else {
				nRows = wo.wp.st.executeUpdate();
			}
			wo.wp.IRowsCount = nRows < 0 ? 0 : nRows;
			logger.debug("【" + wo.getCode() + "】" + keyword + "影响行数: " + wo.wp.IRowsCount);
			wo.wp._state = true;
		} catch (Exception e) {
			e.printStackTrace();
			addError("E0019", "数据库" + keyword + "出错:\n " + wo.wp.sSQL + " \n" + e.toString());
			for (int i = 0; i < paraList.size(); i++) {
				logger.errorWithNoException("[" + i + "][" + paraList.get(i).getValue() + "]");
			}
			wo.wp._state = false;
		} finally {
			// The statement is always closed and cleared, and a failure to close also marks the
			// run as failed.
			try {
				if (wo.wp.st != null)
					wo.wp.st.close();
				wo.wp.st = null;
			} catch (SQLException x) {
				logger.errorWithNoException("关闭st出错" + x.toString());
				wo.wp._state = false;
			}
		}
		return wo.wp._state;
	}

	/**
	 * 绑定一个参数：C_ 类型按CLOB绑定；数值类型域（N_ 或数据类型表中的整数、数值类）的空值绑定为NULL
	 * （严格模式的MariaDB不接受 '' 作为数值）；其它按文本绑定
	 */
	protected static void bindParam(PreparedStatement st, int index, ParameterBean paraBean) throws SQLException {
		// Example: type N_AMOUNT with value "" binds NULL, and with "12" binds the text "12". C_
		// types stream the text as characters with its length.
		String type = paraBean.getType().toUpperCase();
		if (type.startsWith("C_")) {
			st.setCharacterStream(index, new StringReader(paraBean.getValue()), paraBean.getValue().length());
		} else if ("".equals(paraBean.getValue()) && isNumberType(type)) {
			st.setNull(index, Types.NULL);
		} else {
			st.setString(index, paraBean.getValue());
		}
	}

	/**
	 * The type arrives in upper case. A listed type with a non-blank category uses that category;
	 * otherwise the N_ prefix decides.
	 */
	private static boolean isNumberType(String type) {
		DataTypeBean dtb = DataType.dataMap.get(type);
		if (dtb != null && dtb.getFieldType() != null && !"".equals(dtb.getFieldType())) {
			return DataType._INTEGER.equals(dtb.getFieldType()) || DataType._NUMBER.equals(dtb.getFieldType());
		}
		return type.startsWith("N_");
	}

	/**
	 * CALLWQL / CALLJAVA 块内的参数行：名称 = 表达式。
	 * 表达式只是一个 输入.x 时传原值（数组参数保持为数组），否则按表达式计算
	 * @return 名称 -> 值（String 或 String[]），按书写顺序
	 */
	protected LinkedHashMap<String, Object> getCallParams(int nLoop) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// Starts after the first line and treats the last entry as the END line. Lines must
		// contain " = " with spaces, so "a=输入.b" is rejected.
		for (int i = 1; i < list.size(); i++) {
			Object o = list.get(i);
			if (!(o instanceof String) || i == list.size() - 1) {
				continue;	//嵌套对象、END行
			}
			String line = ((String) o).trim();
			int n = line.indexOf(" = ");
			if (n < 0) {
				throw new IllegalArgumentException("WQL参数行应为 名称 = 表达式：" + line);
			}
			String name = line.substring(0, n).trim();
			String expr = line.substring(n + 3).trim();
			// Only a lone 输入.x keeps its raw value, so an array parameter passes through as
			// String[]. 输入明细.x and every other expression go through evalExpression and become one
			// string.
			if (expr.matches("输入\\.\\w+")) {
				Object v = wo.wp.getParam(expr);
				params.put(name, v == null ? "" : v);
			} else {
				params.put(name, evalExpression(expr, nLoop));
			}
		}
		return params;
	}

	/**
	 * 记录一个错误
	 */
	protected void addError(String code, String description) {
		ErrorBean eb = new ErrorBean();
		eb.setCode(code);
		eb.setDescription(description);
		// InfoError keeps only the latest error, while ALInfoError keeps all of them in order.
		wo.wp.InfoError = eb;
		wo.wp.ALInfoError.add(eb);
		logger.errorWithNoException("【" + wo.getCode() + "】" + eb.toString());
	}

	//------------------------------------------------------------------------------
	//
	// 条件与表达式
	//
	//------------------------------------------------------------------------------

	private static final int T_STR = 1;		//引号文字
	private static final int T_WORD = 2;	//名称、数字、AND、OR
	private static final int T_CMP = 3;		//比较运算符
	private static final int T_ARITH = 4;	//+ - * /
	private static final int T_LP = 5;
	private static final int T_RP = 6;

	private static class Tok {
		int kind;
		String text;

		Tok(int kind, String text) {
			this.kind = kind;
			this.text = text;
		}
	}

	/**
	 * A word runs until whitespace, a quote, a parenthesis or an operator character. Dots and
	 * commas are word characters, so 输入.x stays one word.
	 */
	private static ArrayList<Tok> tokenize(String s) {
		ArrayList<Tok> toks = new ArrayList<Tok>();
		int len = s.length();
		int i = 0;
		while (i < len) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"' || c == '\'') {
				StringBuffer sb = new StringBuffer();
				int j = i + 1;
				boolean closed = false;
				while (j < len) {
					char d = s.charAt(j);
					if (d == c) {
						// A doubled quote inside the text stands for one quote: "a""b" yields a"b.
						// A quote left open throws.
						if (j + 1 < len && s.charAt(j + 1) == c) {
							sb.append(c);
							j += 2;
							continue;
						}
						closed = true;
						break;
					}
					sb.append(d);
					j++;
				}
				if (!closed) {
					throw new IllegalArgumentException("WQL条件语法错误，引号未封闭：" + s);
				}
				toks.add(new Tok(T_STR, sb.toString()));
				i = j + 1;
			} else if (c == '(') {
				toks.add(new Tok(T_LP, "("));
				i++;
			} else if (c == ')') {
				toks.add(new Tok(T_RP, ")"));
				i++;
			} else if (c == '=' || c == '<' || c == '>' || c == '!') {
				String op = String.valueOf(c);
				if (i + 1 < len) {
					String two = s.substring(i, i + 2);
					// A lone = counts as equality, the same as ==; a lone ! has no meaning and
					// throws.
					if ("==".equals(two) || "<>".equals(two) || "!=".equals(two) || ">=".equals(two) || "<=".equals(two)) {
						op = two;
					}
				}
				if ("!".equals(op)) {
					throw new IllegalArgumentException("WQL条件语法错误：" + s);
				}
				toks.add(new Tok(T_CMP, op));
				i += op.length();
			} else if ((c == '-') && i + 1 < len && Character.isDigit(s.charAt(i + 1)) && startsOperand(toks)) {
				int j = i + 1;
				while (j < len && isWordChar(s.charAt(j))) {
					j++;
				}
				toks.add(new Tok(T_WORD, s.substring(i, j)));
				i = j;
			} else if (c == '+' || c == '-' || c == '*' || c == '/') {
				toks.add(new Tok(T_ARITH, String.valueOf(c)));
				i++;
			} else {
				int j = i;
				while (j < len && isWordChar(s.charAt(j))) {
					j++;
				}
				toks.add(new Tok(T_WORD, s.substring(i, j)));
				i = j;
			}
		}
		return toks;
	}

	/**
	 * 负号处于值的开始位置（前面没有值）
	 */
	private static boolean startsOperand(ArrayList<Tok> toks) {
		if (toks.size() == 0) {
			return true;
		}
		Tok t = toks.get(toks.size() - 1);
		return t.kind == T_CMP || t.kind == T_ARITH || t.kind == T_LP
				|| (t.kind == T_WORD && ("AND".equalsIgnoreCase(t.text) || "OR".equalsIgnoreCase(t.text)));
	}

	private static boolean isWordChar(char c) {
		return !Character.isWhitespace(c) && "\"'()=<>!+-*/".indexOf(c) < 0;
	}

	private class Parser {
		private String text;
		private ArrayList<Tok> toks;
		private int pos = 0;
		private int nLoop;

		Parser(String text, int nLoop) {
			this.text = text;
			this.toks = tokenize(text);
			this.nLoop = nLoop;
		}

		private Tok peek() {
			return pos < toks.size() ? toks.get(pos) : null;
		}

		private boolean isKeyword(String kw) {
			Tok t = peek();
			return t != null && t.kind == T_WORD && kw.equalsIgnoreCase(t.text);
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("WQL条件语法错误：" + text);
		}

		void end() {
			if (pos < toks.size()) {
				throw error();
			}
		}

		/**
		 * Each operand goes through parseAnd, so AND binds tighter: a OR b AND c means a OR (b AND
		 * c). Both sides are always evaluated, so a syntax error on either side always throws.
		 */
		boolean parseOr() {
			boolean v = parseAnd();
			while (isKeyword("OR")) {
				pos++;
				boolean r = parseAnd();
				v = v || r;
			}
			return v;
		}

		boolean parseAnd() {
			boolean v = parseCompare();
			while (isKeyword("AND")) {
				pos++;
				boolean r = parseCompare();
				v = v && r;
			}
			return v;
		}

		boolean parseCompare() {
			Tok t = peek();
			// A ( here opens a grouped condition, not a grouped expression, so parentheses cannot
			// group arithmetic such as (1+2)*3.
			if (t != null && t.kind == T_LP) {
				pos++;
				boolean v = parseOr();
				t = peek();
				if (t == null || t.kind != T_RP) {
					throw error();
				}
				pos++;
				return v;
			}
			String left = parseExpr();
			t = peek();
			if (t != null && t.kind == T_CMP) {
				pos++;
				String right = parseExpr();
				return compare(left, t.text, right);
			}
			// With no operator, a non-empty value is true: 输入.flag is true for "0" and false for
			// "".
			return left.length() > 0;
		}

		/**
		 * Operators apply left to right with no precedence between them, so 1+2*3 gives 9, not 7.
		 */
		String parseExpr() {
			String v = parseValue();
			Tok t = peek();
			while (t != null && t.kind == T_ARITH) {
				pos++;
				String r = parseValue();
				v = arith(v, t.text, r);
				t = peek();
			}
			return v;
		}

		String parseValue() {
			Tok t = peek();
			// AND and OR cannot be values; a missing value where one is expected throws the syntax
			// error.
			if (t == null || (t.kind != T_STR && t.kind != T_WORD)
					|| (t.kind == T_WORD && ("AND".equalsIgnoreCase(t.text) || "OR".equalsIgnoreCase(t.text)))) {
				throw error();
			}
			pos++;
			if (t.kind == T_STR) {
				return t.text;
			}
			return resolve(t.text, nLoop);
		}
	}

	/**
	 * 名称的值：输入.x / 输入明细.x 取参数，数字取自身，已设置的变量取变量值，其它按文字处理
	 */
	private String resolve(String word, int nLoop) {
		// Scoped parameters are checked first, then numbers, then variables that are set. An unset
		// name such as abc is compared as the text abc.
		if (word.startsWith("输入明细.")) {
			return wo.wp.getParamValue(word.substring("输入明细.".length()), nLoop);
		}
		if (word.startsWith("输入.")) {
			return wo.wp.getParamValue(word.substring("输入.".length()), -1);
		}
		if (uMath.isNumber(word)) {
			return word;
		}
		if (wo.wp.hasParam(word)) {
			return wo.wp.getParamValue(word, -1);
		}
		return word;
	}

	private static boolean compare(String left, String op, String right) {
		int c = uMath.compare(left, right);
		if ("=".equals(op) || "==".equals(op)) {
			return c == 0;
		} else if ("<>".equals(op) || "!=".equals(op)) {
			return c != 0;
		} else if (">".equals(op)) {
			return c > 0;
		} else if ("<".equals(op)) {
			return c < 0;
		} else if (">=".equals(op)) {
			return c >= 0;
		} else {
			return c <= 0;
		}
	}

	/**
	 * Example: "1.50" + "2" gives 3.5 once trailing zeros are stripped, and 100 * 1 gives 100
	 * rather than 1E+2 thanks to the scale reset. Division rounds to 16 significant digits, so 1/3
	 * gives 0.3333333333333333, and a zero divisor throws ArithmeticException.
	 */
	private static String arith(String left, String op, String right) {
		if (uMath.isNumber(left) && uMath.isNumber(right)) {
			BigDecimal a = new BigDecimal(left.trim());
			BigDecimal b = new BigDecimal(right.trim());
			BigDecimal r;
			if ("+".equals(op)) {
				r = a.add(b);
			} else if ("-".equals(op)) {
				r = a.subtract(b);
			} else if ("*".equals(op)) {
				r = a.multiply(b);
			} else {
				r = a.divide(b, MathContext.DECIMAL64);
			}
			r = r.stripTrailingZeros();
			return r.scale() < 0 ? r.setScale(0).toPlainString() : r.toPlainString();
		}
		// For non-numbers only + works, as concatenation: "a" + 1 gives a1, while -, * and /
		// throw.
		if ("+".equals(op)) {
			return left + right;
		}
		throw new IllegalArgumentException("WQL表达式错误，非数字不能做" + op + "运算：" + left + op + right);
	}
}
