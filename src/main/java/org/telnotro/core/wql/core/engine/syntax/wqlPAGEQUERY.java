package org.telnotro.core.wql.core.engine.syntax;

/**
 * PAGEQUERY ... ENDPAGEQUERY：按 WO 的分页、排序设置查询；
 * 结果集0为当前页数据，结果集1为总记录数（page_totalrecordnum）
 */
public class wqlPAGEQUERY extends wqlQUERY {

	@Override
	protected boolean isPageQuery() {
		return true;
	}
}
