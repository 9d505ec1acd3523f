/*
 * Base servlet giving subclasses getContext, which fetches the HttpContext through
 * WDKEnvironment.getEnvironment() each time it is called.
 */
package org.telnotro.core.base;

import javax.servlet.http.HttpServlet;

import org.telnotro.core.env.WDKEnvironment;
import org.telnotro.core.env.context.HttpContext;

/**
 * Servlet 基类：每次请求取得本线程新的 HttpContext
 */
public abstract class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected HttpContext getContext() {
		return WDKEnvironment.getEnvironment().getHTTPContext();
	}
}
