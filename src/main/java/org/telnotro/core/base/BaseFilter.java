/*
 * Base for pluggable filters: its methods mirror the servlet Filter methods, except that init
 * receives a WDKFilterBean instead of a FilterConfig, and doFilter gets the servlet chain to pass
 * requests on.
 */
package org.telnotro.core.base;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.telnotro.core.channel.web.filter.WDKFilterBean;

/**
 * 过滤器基类，由 WDKBaseFilter 按 url_pattern 调用
 */
public abstract class BaseFilter {

	public abstract void init(WDKFilterBean filterBean) throws ServletException;

	public abstract void destroy();

	public abstract void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException;
}
