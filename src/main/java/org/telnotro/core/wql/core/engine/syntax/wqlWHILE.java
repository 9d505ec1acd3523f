package org.telnotro.core.wql.core.engine.syntax;

/**
 * WHILE 条件 ... ENDWHILE：条件成立时反复执行块内的命令和赋值，每次执行前重新计算条件；
 * 块内须有改变条件的赋值（如 i = i + 1），否则不会结束
 */
public class wqlWHILE extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		while (evalCondition(getCmdArgs(), nLoop)) {
			if (!execChildren(nLoop)) {
				return false;
			}
		}
		return true;
	}
}
