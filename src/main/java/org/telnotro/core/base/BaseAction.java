/*
 * Gives actions two helpers over the request's HttpContext: looking up the session user and
 * setting the printed output.
 */
package org.telnotro.core.base;

import org.telnotro.core.env.context.HttpContext;
import org.telnotro.core.util.uSession;

/**
 * Action 基类：ServletChannel 按 method 调用其 public 方法(HttpContext)
 */
public abstract class BaseAction {

	public BaseSessionUser _getSessionuser(HttpContext ctx) {
		return uSession.getSessionUser(ctx);
	}

	public void _PRINT(HttpContext ctx, String out) {
		ctx.setPrintOut(out);
	}
}
