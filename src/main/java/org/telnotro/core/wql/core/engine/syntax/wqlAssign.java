/*
 * Handles a WQL assignment line by splitting the trimmed line at the first " = ", evaluating the
 * right side for the current loop index, and storing the result as a parameter named by the left
 * side.
 */
package org.telnotro.core.wql.core.engine.syntax;

/**
 * 变量赋值：名称 = 表达式
 */
public class wqlAssign extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		String line = cmdline.trim();
		// The spaces around = are needed, so "a=1" is rejected; for "a = b = c" the name is "a"
		// and "b = c" is evaluated.
		int n = line.indexOf(" = ");
		if (n < 0) {
			throw new IllegalArgumentException("WQL赋值语法错误：" + line);
		}
		String name = line.substring(0, n).trim();
		String value = evalExpression(line.substring(n + 3), nLoop);
		wo.wp.setParam(name, value);
		logger.debug("WQL赋值：" + name + " = " + value);
		return true;
	}
}
