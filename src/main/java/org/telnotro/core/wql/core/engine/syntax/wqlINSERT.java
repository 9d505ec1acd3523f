/*
 * Delegates to execDML with false, as UPDATE and DELETE do.
 */
package org.telnotro.core.wql.core.engine.syntax;

/**
 * INSERT ... ENDINSERT：参数绑定后执行，影响行数记入 IRowsCount
 */
public class wqlINSERT extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		return execDML(nLoop, false);
	}
}
