/*
 * Runs the children for the same loop index only when the condition holds; a false condition still
 * counts as success.
 */
package org.telnotro.core.wql.core.engine.syntax;

/**
 * IF 条件 ... ENDIF：条件成立时按顺序执行块内的命令和赋值
 */
public class wqlIF extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		if (evalCondition(getCmdArgs(), nLoop)) {
			return execChildren(nLoop);
		}
		return true;
	}
}
