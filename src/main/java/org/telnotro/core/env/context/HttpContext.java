/*
 * Wraps one HTTP request for the framework. Parameters are resolved from three layered sources in
 * getParameter, and the servlet request and response are held transiently. Output text and a print
 * flag record what should be written back. getServiceContext copies the trace id and any paging
 * parameters into a new ServiceContext for calling services.
 */
package org.telnotro.core.env.context;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telnotro.core.env.base.BaseContext;

/**
 * HTTP 请求上下文：参数、属性、输出内容
 */
public class HttpContext extends BaseContext {

	private static final long serialVersionUID = 1L;

	/**
	 * Request and response are transient, so serializing the context drops them; after
	 * deserialization getParameter can only fall back to attributes and params.
	 */
	private transient HttpServletRequest request;

	private transient HttpServletResponse response;

	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	private String target;

	private String method;

	private String printOut = "";

	private boolean isPrintOut = true;

	/**
	 * The type is fixed to "http", and the trace id is shared with any ServiceContext derived from
	 * this context.
	 */
	public HttpContext(String traceid) {
		super();
		this.type = "http";
		this.traceid = traceid;
	}

	/**
	 * putAll replaces any entry in params that has the same name.
	 */
	public void addParamterMap(HashMap map) {
		params.putAll(map);
	}

	/**
	 * 依次取属性、请求参数表、请求
	 */
	@Override
	public String getParameter(String name) {
		// Attributes take priority over params, and params over the request, so setAttribute can
		// override a value the client sent; e.g. an attribute page=2 hides a request parameter
		// page=5.
		Object value = attributes.get(name);
		if (value == null) {
			value = params.get(name);
		}
		if (value == null && request != null) {
			value = request.getParameter(name);
		}
		return value == null ? null : value.toString();
	}

	/**
	 * 同 getParameter，不存在时返回 ""
	 */
	public String getString(String name) {
		String value = getParameter(name);
		return value == null ? "" : value;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * True only when both page and rows resolve to non-null through the layered lookup;
	 * orderbyfield is not required.
	 */
	public boolean isPageQuery() {
		return getPage() != null && getRows() != null;
	}

	/**
	 * 同一跟踪号的服务上下文，带上分页参数
	 */
	public ServiceContext getServiceContext() {
		// Only names that resolve to a value are copied, as strings, so the service context's
		// getPage returns null when no page was given.
		ServiceContext sc = new ServiceContext(traceid);
		String[] names = { "page", "rows", "orderbyfield" };
		for (String name : names) {
			if (getParameter(name) != null) {
				sc.addParam(name, getParameter(name));
			}
		}
		return sc;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getPrintOut() {
		return printOut;
	}

	public void setPrintOut(String printOut) {
		this.printOut = printOut;
	}

	public boolean isPrintOut() {
		return isPrintOut;
	}

	/**
	 * This class offers no way to set the flag back to true once it is cleared.
	 */
	public void disPrintOut() {
		this.isPrintOut = false;
	}
}
