/*
 * Delegates to execDML with true, unlike INSERT, UPDATE and DELETE, which pass false.
 */
package org.telnotro.core.wql.core.engine.syntax;

/**
 * EXECSQL ... ENDEXECSQL：执行任意SQL语句（关键字之后的内容为SQL），参数绑定方式同 INSERT
 */
public class wqlEXECSQL extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		return execDML(nLoop, true);
	}
}
