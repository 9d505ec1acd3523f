/*
 * Runs each child command in order for the same loop index, first marking every SELECT beneath it
 * as a query result. It returns false at the first failing child. Subclasses override isPageQuery
 * to turn on paging for those SELECTs.
 */
package org.telnotro.core.wql.core.engine.syntax;

import java.util.Iterator;

/**
 * QUERY ... ENDQUERY：块内每个 SELECT 的结果依次加入结果集
 */
public class wqlQUERY extends IWQL {

	/**
	 * 是否分页查询（PAGEQUERY）
	 */
	protected boolean isPageQuery() {
		return false;
	}

	@Override
	public boolean exec(int nLoop) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof IWQL) {
				IWQL iwql = (IWQL) o;
				markSelect(iwql);
				if (!iwql.exec(nLoop)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 标记 SELECT（包括 IF/LOOP 中的）为查询结果集
	 */
	private void markSelect(IWQL iwql) {
		// Recursion descends through nested blocks such as IF and LOOP but stops at a SELECT,
		// whose own children are left unmarked.
		if (iwql instanceof wqlSELECT) {
			((wqlSELECT) iwql).setInQuery(true);
			((wqlSELECT) iwql).setIsPageQuery(isPageQuery());
		} else {
			for (Iterator it = iwql.list.iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof IWQL) {
					markSelect((IWQL) o);
				}
			}
		}
	}
}
