/*
 * Rewrites SQL text for a target database and splits WQL condition text into tokens. The table
 * rewrites work from WQLCore.tableReg, an alternation of defined table names. ScriptSwitch
 * lower-cases those names outside quotes for MySQL, and addTableSchema prefixes a schema. The
 * session helpers prefix temporary table names with # or SESSION. and skip names that already
 * carry a prefix. splitSQL2Array uses none of that state.
 */
package org.telnotro.core.wql.core.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.DataType;

/**
 * WQL用到的SQL工具方法
 */
public class WQLFun {

	/**
	 * 已编译的表名正则（WQLCore.tableReg 变化时重新编译）
	 */
	private static String tableRegCached = null;
	/**
	 * Guarded by the synchronized getTablePattern, so the pattern is compiled again only when
	 * tableReg changes.
	 */
	private static Pattern tablePatternCached = null;

	/**
	 * 按数据库类型调整SQL。
	 * MYSQL：表定义中的表名（加载时已转大写）改为小写，引号内的文字不变；
	 * MySQL/MariaDB 在 lower_case_table_names=0 时表名区分大小写，库中的表按小写建立。
	 * 其它数据库原样返回。重复调用结果不变。
	 * @param sql SQL语句
	 * @param dbtype 数据库类型，见DataType
	 * @return 调整后的SQL
	 */
	public static String ScriptSwitch(String sql, String dbtype) {
		if (sql == null) {
			return "";
		}
		if (DataType.MYSQL.equals(dbtype)) {
			Pattern p = getTablePattern();
			if (p != null) {
				sql = lowerCaseTables(sql, p);
			}
		}
		return sql;
	}

	/**
	 * The lookarounds limit matches to whole identifiers, so ORDERS is not matched inside
	 * ORDERS_ITEM or $ORDERS. A null or empty tableReg turns the rewrite off.
	 */
	private static synchronized Pattern getTablePattern() {
		String reg = WQLCore.tableReg;
		if (reg == null || "".equals(reg)) {
			return null;
		}
		if (!reg.equals(tableRegCached)) {
			tablePatternCached = Pattern.compile("(?<![\\w$])(?:" + reg + ")(?![\\w$])");
			tableRegCached = reg;
		}
		return tablePatternCached;
	}

	/**
	 * 引号外的表名转小写
	 */
	private static String lowerCaseTables(String sql, Pattern p) {
		// Walks the SQL once, treating each ', " or ` as the start of a quoted run. Text before
		// the run is matched and lower-cased, and the run up to the same closing character is
		// copied unchanged. With USERS a defined table, FROM USERS WHERE t='USERS' becomes FROM
		// users WHERE t='USERS'.
		StringBuffer sb = new StringBuffer();
		int len = sql.length();
		int start = 0;
		int i = 0;
		while (i <= len) {
			char c = i < len ? sql.charAt(i) : 0;
			if (i == len || c == '\'' || c == '"' || c == '`') {
				//引号前的一段
				Matcher m = p.matcher(sql.substring(start, i));
				while (m.find()) {
					m.appendReplacement(sb, Matcher.quoteReplacement(m.group().toLowerCase()));
				}
				m.appendTail(sb);
				if (i == len) {
					break;
				}
				//引号内原样
				int j = i + 1;
				while (j < len && sql.charAt(j) != c) {
					// A backslash skips the next character, so an escaped quote does not end the
					// run; an unclosed quote runs to the end of the SQL.
					if (sql.charAt(j) == '\\') {
						j++;
					}
					j++;
				}
				int end = Math.min(j + 1, len);
				sb.append(sql, i, end);
				start = end;
				i = end;
			} else {
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * MSSQL：临时表名前加 #，使每个会话使用自己的临时表
	 * @param sql SQL语句
	 * @param tempTableNames 临时表名
	 * @return 调整后的SQL
	 */
	public static String addSession4MSSQL(String sql, Set tempTableNames) {
		return prefixTables(sql, tempTableNames, "#");
	}

	/**
	 * DB2：声明的临时表前加 SESSION.
	 * @param sql SQL语句
	 * @param tempTableNames 临时表名
	 * @return 调整后的SQL
	 */
	public static String addSession4DB2(String sql, Set tempTableNames) {
		return prefixTables(sql, tempTableNames, "SESSION.");
	}

	/**
	 * 已定义的表名（WQLCore.tableReg）前加 schema.
	 * @param sql SQL语句
	 * @param schema 模式名
	 * @return 调整后的SQL
	 */
	public static String addTableSchema(String sql, String schema) {
		if (sql == null || schema == null || "".equals(schema.trim())
				|| WQLCore.tableReg == null || "".equals(WQLCore.tableReg)) {
			return sql;
		}
		// Unlike the MySQL pattern, this one also refuses a preceding . or #, so names that are
		// already qualified or temporary are left alone. The pattern is compiled on every call.
		Pattern p = Pattern.compile("(?<![\\w.#])(?:" + WQLCore.tableReg + ")(?!\\w)");
		Matcher m = p.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(schema + "." + m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Each name is quoted literally and matched case-insensitively, and blank or null names are
	 * skipped. With prefix SESSION., tmp_a becomes SESSION.tmp_a, and a second pass leaves it
	 * alone.
	 */
	private static String prefixTables(String sql, Set tableNames, String prefix) {
		if (sql == null || tableNames == null) {
			return sql;
		}
		for (Iterator it = tableNames.iterator(); it.hasNext();) {
			String name = (String) it.next();
			if (name == null || "".equals(name.trim())) {
				continue;
			}
			//前后不是标识符字符，且前面没有 . 或 #（已加过前缀的不再加）
			sql = sql.replaceAll("(?i)(?<![\\w.#])" + Pattern.quote(name) + "(?!\\w)",
					Matcher.quoteReplacement(prefix) + "$0");
		}
		return sql;
	}

	/**
	 * 把条件或排序语句切分为单词：名称、?、运算符（= <> != >= <= < > + - * / %）、
	 * 逗号、括号各为一个单词；引号内的文字（'a b'）整体为一个单词
	 * @param sql 条件，如 account_name=? and account_pwd=?
	 * @return 单词数组
	 */
	public static String[] splitSQL2Array(String sql) {
		// Example: name>=? and x<>'a b' gives name, >=, ?, and, x, <>, 'a b'.
		ArrayList<String> tokens = new ArrayList<String>();
		if (sql == null) {
			return new String[0];
		}
		int len = sql.length();
		int i = 0;
		StringBuffer word = new StringBuffer();
		while (i < len) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"' || c == '`') {
				//引号内文字，'' 为转义的引号
				flush(word, tokens);
				int j = i + 1;
				while (j < len) {
					if (sql.charAt(j) == c) {
						// A doubled quote stays inside the token, so 'it''s' is one token; an
						// unclosed quote takes the rest of the string.
						if (j + 1 < len && sql.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				int end = Math.min(j + 1, len);
				tokens.add(sql.substring(i, end));
				i = end;
			} else if (Character.isWhitespace(c)) {
				flush(word, tokens);
				i++;
			} else if (c == '<' || c == '>' || c == '!') {
				flush(word, tokens);
				// Only >=, <=, != and <> form two-character tokens; a lone < > or ! is its own
				// token.
				if (i + 1 < len && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
					tokens.add(sql.substring(i, i + 2));
					i += 2;
				} else {
					tokens.add(String.valueOf(c));
					i++;
				}
			} else if ("=,()?+-*/%;".indexOf(c) > -1) {
				flush(word, tokens);
				tokens.add(String.valueOf(c));
				i++;
			} else {
				word.append(c);
				i++;
			}
		}
		flush(word, tokens);
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Ends the current word if there is one, so separators never add empty tokens.
	 */
	private static void flush(StringBuffer word, ArrayList<String> tokens) {
		if (word.length() > 0) {
			tokens.add(word.toString());
			word.setLength(0);
		}
	}
}
