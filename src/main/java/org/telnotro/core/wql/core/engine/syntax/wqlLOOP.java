/*
 * Evaluates the count expression, parses it as a BigDecimal, and runs the children once for each
 * index from 0 to count-1. It stops and returns false at the first failing pass.
 */
package org.telnotro.core.wql.core.engine.syntax;

import java.math.BigDecimal;

/**
 * LOOP 次数 ... ENDLOOP：次数为参数（如 输入.count）或数字；块内命令以序号 0..次数-1 执行，
 * 输入明细.x 取数组参数x的对应元素。次数为空时不执行
 */
public class wqlLOOP extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		String value = evalExpression(getCmdArgs(), nLoop).trim();
		int count = 0;
		if (!"".equals(value)) {
			try {
				// intValue drops any fraction, so "2.7" runs twice; a zero or negative count runs
				// nothing.
				count = new BigDecimal(value).intValue();
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("LOOP次数不是数字：" + cmdline + " = " + value);
			}
		}
		logger.debug("LOOP次数：" + count);
		for (int i = 0; i < count; i++) {
			if (!execChildren(i)) {
				return false;
			}
		}
		return true;
	}
}
