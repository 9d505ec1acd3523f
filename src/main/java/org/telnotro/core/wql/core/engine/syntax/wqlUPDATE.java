/*
 * Delegates to execDML with false, as INSERT and DELETE do.
 */
package org.telnotro.core.wql.core.engine.syntax;

/**
 * UPDATE ... ENDUPDATE：参数绑定后执行，影响行数记入 IRowsCount
 */
public class wqlUPDATE extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		return execDML(nLoop, false);
	}
}
