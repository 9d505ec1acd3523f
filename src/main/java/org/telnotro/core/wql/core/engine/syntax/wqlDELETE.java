/*
 * Delegates to execDML with false, as INSERT and UPDATE do.
 */
package org.telnotro.core.wql.core.engine.syntax;

/**
 * DELETE ... ENDDELETE：参数绑定后执行，影响行数记入 IRowsCount
 */
public class wqlDELETE extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		return execDML(nLoop, false);
	}
}
