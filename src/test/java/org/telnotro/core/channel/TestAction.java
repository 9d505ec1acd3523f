/*
 * Test action for the HTTP channel. One method echoes the name parameter back as JSON, and the
 * other always throws, so the error reply can be checked.
 */
package org.telnotro.core.channel;

import org.telnotro.core.base.BaseAction;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.env.context.HttpContext;
import org.telnotro.core.spring.annotation.WDKAction;

/** Test action behind /wdk?action=test.action. */
@WDKAction(name = "test.action")
public class TestAction extends BaseAction {

	public void hello(HttpContext ctx) {
		_PRINT(ctx, "{\"code\":\"1\",\"hello\":\"" + ctx.getParameter("name") + "\"}");
	}

	public void fail(HttpContext ctx) {
		throw new WDKException("boom");
	}
}
