/*
 * Records an error raised by the script and returns false so that execution stops. The error code
 * is WQLERROR unless a leading identifier is followed by more text.
 */
package org.telnotro.core.wql.core.engine.syntax;

import org.telnotro.core.wql.core.bean.ErrorBean;

/**
 * ERROR [错误编码] 描述：记录错误并停止执行。
 * 第一个词是英文编码（如 E0001）且后面还有描述时作为错误编码，否则编码为 WQLERROR
 */
public class wqlERROR extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		String text = getCmdArgs();
		String code = "WQLERROR";
		int n = text.indexOf(' ');
		// n > 0 needs text before the space, so "E0001 bad" gives code E0001, while "E0001" alone
		// stays as the description.
		if (n > 0 && text.substring(0, n).matches("[A-Za-z][A-Za-z0-9_]*")) {
			code = text.substring(0, n);
			text = text.substring(n + 1).trim();
		}
		ErrorBean eb = new ErrorBean();
		eb.setCode(code);
		eb.setDescription(wo.wp.replaceParam4Text(text, nLoop));
		wo.wp.InfoError = eb;
		wo.wp.ALInfoError.add(eb);
		logger.warn("【" + wo.getCode() + "】ERROR：" + eb.toString());
		return false;
	}
}
