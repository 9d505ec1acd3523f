/*
 * String helpers: blank and empty checks from commons-lang, regex trimming, text between two
 * markers, angle-bracket escaping and conversion of JDBC field values to text. The trimming and
 * escaping helpers pass null through unchanged.
 */
package org.telnotro.core.util;

import java.io.Reader;
import java.sql.Clob;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具
 */
public class uString {

	public static boolean isBlank(String s) {
		// Whitespace-only text counts as blank; e.g. "  " is blank but not empty.
		return StringUtils.isBlank(s);
	}

	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	/** 去掉左侧空白 */
	public static String ltrim(String s) {
		// \s also matches tabs and line breaks, so leading newlines are removed too.
		return s == null ? null : s.replaceAll("^\\s+", "");
	}

	/** 去掉右侧空白 */
	public static String rtrim(String s) {
		return s == null ? null : s.replaceAll("\\s+$", "");
	}

	/** 连续的空格、制表符合并为一个空格 */
	public static String ctrim(String s) {
		// Line breaks are kept; e.g. "a \t  b" becomes "a b".
		return s == null ? null : s.replaceAll("[ \\t]+", " ");
	}

	/** left 与 right 之间的内容，找不到时返回 "" */
	public static String between(String s, String left, String right) {
		// Takes the text between the first left and the next right after it; e.g. ("[x][y]", "[",
		// "]") gives "x".
		String value = StringUtils.substringBetween(s, left, right);
		return value == null ? "" : value;
	}

	/** 转义尖括号，使内容不能成为 HTML 标签；引号与非 ASCII 字符不变，JSON 文本仍可解析；null 返回 null */
	public static String filterXss(String s) {
		// Only < and > change and & is left as it is, so existing entities are not escaped twice.
		return s == null ? null : s.replace("<", "&lt;").replace(">", "&gt;");
	}

	/** 数据库字段值转文本：null 为 ""，CLOB 取全文 */
	public static String getSQLFieldValue(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Clob) {
			try {
				Reader reader = ((Clob) value).getCharacterStream();
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int n;
				// Reads in 4096-character chunks until -1, so a CLOB of any length is gathered
				// whole.
				while ((n = reader.read(buf)) != -1) {
					sb.append(buf, 0, n);
				}
				reader.close();
				return sb.toString();
			} catch (Exception e) {
				// A read failure gives "", the same result as a null value.
				return "";
			}
		}
		return value.toString();
	}
}
