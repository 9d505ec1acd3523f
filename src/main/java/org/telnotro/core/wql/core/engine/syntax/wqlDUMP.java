/*
 * Appends the DUMP text to the info messages, with parameter references replaced for the current
 * loop index, and always succeeds.
 */
package org.telnotro.core.wql.core.engine.syntax;

/**
 * DUMP 文字：参数引用替换为值后加入输出信息
 */
public class wqlDUMP extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		String text = wo.wp.replaceParam4Text(getCmdArgs(), nLoop);
		wo.wp.ALInfoDump.add(text);
		logger.debug("【" + wo.getCode() + "】DUMP：" + text);
		return true;
	}
}
