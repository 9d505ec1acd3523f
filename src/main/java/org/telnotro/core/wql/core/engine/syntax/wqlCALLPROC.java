/*
 * Builds a JDBC stored-procedure call from a CALLPROC block and runs it. Input references become
 * bound placeholders, and each 输出.x marker becomes a placeholder registered as a VARCHAR out
 * parameter. All returned result sets are appended to the result bean, and the out values are
 * stored as parameters. The outcome is kept in _state, and the statement is closed and cleared
 * whether the call succeeds or fails.
 */
package org.telnotro.core.wql.core.engine.syntax;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telnotro.core.wql.core.bean.ParameterBean;

/**
 * CALLPROC 过程名(参数, ...) ... ENDCALLPROC：以 CallableStatement 调用存储过程，即 {call 过程名(参数, ...)}。
 * 首行关键字之后与块内各行连成调用文字。参数中 输入.x / 输入明细.x 为输入参数（绑定），
 * 输出.x 为输出参数（按文本取回，存为变量x）。过程返回的结果集依次加入结果集
 */
public class wqlCALLPROC extends IWQL {

	/**
	 * Group 1 holds the output name; it is null when the match is a plain placeholder.
	 */
	private static final Pattern MARK = Pattern.compile("\\?|输出\\.(\\w+)");

	@Override
	public boolean exec(int nLoop) {
		StringBuffer text = new StringBuffer(getCmdArgs());
		// Only list entries 1 to size-2 that are Strings are joined, so the list's first and last
		// entries never enter the call text.
		for (int i = 1; i < list.size() - 1; i++) {
			if (list.get(i) instanceof String) {
				text.append(' ').append((String) list.get(i));
			}
		}
		ArrayList<ParameterBean> paraList = new ArrayList<ParameterBean>();
		ArrayList<Integer> outIndex = new ArrayList<Integer>();
		ArrayList<String> outNames = new ArrayList<String>();
		CallableStatement cs = null;
		try {
			//输入参数替换为 ?，再按出现顺序给 ? 和 输出.x 编号
			String call = wo.wp.replaceParam4SQL(text.toString(), nLoop, paraList);
			Matcher m = MARK.matcher(call);
			StringBuffer sb = new StringBuffer();
			int pos = 0;
			ArrayList<Integer> inIndex = new ArrayList<Integer>();
			// Positions count every marker in order, so for "p(?, 输出.a, ?)" the inputs get 1 and 3
			// and the output a gets 2.
			while (m.find()) {
				pos++;
				if (m.group(1) == null) {
					inIndex.add(pos);
				} else {
					outIndex.add(pos);
					outNames.add(m.group(1));
				}
				m.appendReplacement(sb, "?");
			}
			m.appendTail(sb);
			wo.wp.sSQL = "{call " + sb.toString().trim() + "}";
			logger.debug("SQL语句:\n " + wo.wp.sSQL);

			cs = wo.wp.conn.prepareCall(wo.wp.sSQL);
			wo.wp.st = cs;
			// The i-th bound value goes to the i-th input position, which assumes paraList holds
			// one entry per ? in the same order.
			for (int i = 0; i < paraList.size(); i++) {
				bindParam(cs, inIndex.get(i), paraList.get(i));
			}
			for (int i = 0; i < outIndex.size(); i++) {
				cs.registerOutParameter(outIndex.get(i), Types.VARCHAR);
			}
			boolean isResultSet = cs.execute();
			// The loop ends only when there is no current result set and the update count is -1,
			// so every result is consumed.
			while (isResultSet || cs.getUpdateCount() != -1) {
				if (isResultSet) {
					wo.wp.rb.addResultSet(cs.getResultSet());
				}
				isResultSet = cs.getMoreResults();
			}
			// Out values are read after all results, following the JDBC order of results first and
			// output parameters last.
			for (int i = 0; i < outIndex.size(); i++) {
				wo.wp.setParam(outNames.get(i), cs.getString(outIndex.get(i)));
			}
			wo.wp._state = true;
		} catch (Exception e) {
			e.printStackTrace();
			addError("E0022", "数据库CALLPROC出错:\n " + wo.wp.sSQL + " \n" + e.toString());
			wo.wp._state = false;
		} finally {
			try {
				if (cs != null) {
					cs.close();
				}
			} catch (SQLException x) {
				logger.errorWithNoException("关闭st出错" + x.toString());
			}
			wo.wp.st = null;
		}
		return wo.wp._state;
	}
}
