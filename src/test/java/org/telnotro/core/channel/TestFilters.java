/*
 * Two filter classes on /wdk that share one behaviour. Each keeps the name it was registered under
 * and sets the header X-<name> to ran before passing the request on. Only their registration
 * differs, so a test can tell from the response headers which filters the channel actually ran.
 */
package org.telnotro.core.channel;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.telnotro.core.base.BaseFilter;
import org.telnotro.core.channel.web.filter.WDKFilterBean;
import org.telnotro.core.spring.annotation.WDKFilter;

/** Test filters on /wdk: each marks the response with a header named after itself. */
public class TestFilters {

	public static class Mark extends BaseFilter {
		private String name;

		@Override
		public void init(WDKFilterBean filterBean) {
			// The header name comes from the registered name, e.g. test.filter.on gives
			// X-test.filter.on.
			name = filterBean.getName();
		}

		@Override
		public void destroy() {
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			((HttpServletResponse) response).setHeader("X-" + name, "ran");
			// The header is set before the chain continues, so it is already on the response
			// before the action writes its body.
			chain.doFilter(request, response);
		}
	}

	/** In filter.whitelist of wdk_test.properties. */
	@WDKFilter(name = "test.filter.on", url_pattern = "/wdk")
	public static class On extends Mark {
	}

	/** Not in the whitelist. */
	@WDKFilter(name = "test.filter.off", url_pattern = "/wdk")
	public static class Off extends Mark {
	}
}
