/*
 * Request wrapper whose four parameter methods read the supplied map instead of the wrapped
 * request, so edits made to that map show in later reads.
 */
package org.telnotro.core.channel.web.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 以给定的参数表提供请求参数，过滤器可在其中增改参数
 */
public class ParameterRequestWrapper extends HttpServletRequestWrapper {

	private Map<String, String[]> params;

	public ParameterRequestWrapper(HttpServletRequest request, Map<String, String[]> params) {
		super(request);
		this.params = params;
	}

	@Override
	public String getParameter(String name) {
		String[] values = params.get(name);
		// Absent names and empty value arrays both give null; otherwise only the first value is
		// returned.
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return params.get(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Returns the map itself, so changes made through it alter this request's parameters.
		return params;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(params.keySet());
	}
}
