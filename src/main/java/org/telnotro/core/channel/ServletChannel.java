/*
 * Front-end dispatch servlet: requests with an action parameter go to doRoute, and all others are
 * forwarded to the theme's index.jsp. doRoute looks the action up as a Spring bean, copies the
 * request parameters into the shared HttpContext, wraps the bean in a Spring AOP proxy with
 * before, after and exception advice, and calls the named method with the context by reflection.
 * The reply is read from the context afterwards, and any exception becomes a JSON reply with code
 * 0.
 */
package org.telnotro.core.channel;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.aop.framework.ProxyFactory;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseServlet;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.context.HttpContext;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.spring.proxy.ServletCallAfterProxy;
import org.telnotro.core.spring.proxy.ServletCallBeforeProxy;
import org.telnotro.core.spring.proxy.ServletCallExceptionProxy;

/****** 前台请求分配管理请求接口 *******/
/**
 * 数据通道Action
 *
 */
public class ServletChannel extends BaseServlet {

	private static final long serialVersionUID = -4609300004573649588L;
	public static WDKLogger logger = new WDKLogger(ServletChannel.class.getName());

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String pname = names.nextElement();
			//只输出参数名，不输出参数值（可能含密码、令牌）
			System.out.println(pname);
		}

		String action = request.getParameter("action");
		String method = request.getParameter("method");

		// An empty action counts as absent and falls through to the default page.
		if (action != null && !"".equals(action)) {
			doRoute(request, response, action, method);//如果存在当作路由处理
		} else {
			//默认组织
			String url = WDKCore.WDK_ROOT + File.separator + "theme" + File.separator + WDKCore.THEME
					+ File.separator + "index.jsp";//默认主页地址
			goPage(request, response, url);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * 跳转页面
	 * 
	 * @param request
	 * @param response
	 * @param url
	 * @throws ServletException
	 * @throws IOException
	 */
	private void goPage(HttpServletRequest request, HttpServletResponse response, String url) throws ServletException,
			IOException {
		request.getRequestDispatcher(url).forward(request, response);
	}

	/**
	 * 路由处理
	 * 
	 * @param request
	 * @param action
	 * @param method
	 */
	@SuppressWarnings("unchecked")
	private void doRoute(HttpServletRequest request, HttpServletResponse response, String action, String method) {
		// action路由
		HttpContext context = getContext();
		try {
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			request.setCharacterEncoding("UTF-8");

			response.setHeader("Access-Control-Allow-Origin", "*");
			response.setHeader("Access-Control-Allow-Credentials", "true");

			// The action value is the Spring bean name; if the lookup yields null, only an error
			// is logged and the response body stays empty.
			Object actionObject = SpringContext.getBean(action);

			if (actionObject != null) {
				//将页面提交的参数放入paramMap
				HashMap param = new HashMap();
				Enumeration<String> names = request.getParameterNames();
				while (names.hasMoreElements()) {
					String pname = names.nextElement();
					String pvalue = request.getParameter(pname);
					// Only the first value of each parameter is kept, as getParameter returns it;
					// id=1&id=2 is stored as "1".
					param.put(pname, pvalue);
				}
				context.addParamterMap(param);
				context.setTarget(action);
				context.setMethod(method);
				context.setRequest(request);
				context.setResponse(response);

				ProxyFactory pf = new ProxyFactory();
				pf.setTarget(actionObject);

				pf.addAdvice(new ServletCallBeforeProxy());//增加执行前通知
				pf.addAdvice(new ServletCallAfterProxy());//增加执行后通知
				pf.addAdvice(new ServletCallExceptionProxy());//增加异常后通知

				// The method is looked up on the proxy, so the call passes through the three
				// advices before reaching the bean.
				Object proxyActionObject = pf.getProxy();
				//反射调用
				Class<?> c = proxyActionObject.getClass();
				// The method must be public and take a single HttpContext; a missing match, or a
				// null method parameter, throws and ends in the catch block's code-0 reply.
				Method m = c.getMethod(method, HttpContext.class);
				m.setAccessible(true);
				m.invoke(proxyActionObject, context);
				String printout = context.getPrintOut();

				// When the action turns isPrintOut off, nothing is written here; otherwise an
				// empty print-out is replaced by a default success JSON, code 1 with no rows.
				if (context.isPrintOut()) {
					//将处理结果输出
					if (printout != null && !"".equals(printout)) {
						print(request, response, printout);
					} else {
						JSONObject jres = new JSONObject();
						jres.put("code", "1");//返回码  1 成功  0 失败
						jres.put("desc", "操作成功！");//返回信息
						jres.put("total", "0");
						jres.put("rows", new JSONArray());
						print(request, response, jres.toString());
					}
				}
			} else {
				logger.error("数据通道未定义，action=" + action + "   method=" + method);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.errorWithNoException("【WDK】-【ServletChannel】：系统运行异常，action=" + action + "   method=" + method + "    错误原因："
					+ e.toString());
			System.out.println("err=" + e.getMessage());
			JSONObject jres = new JSONObject();
			// Exceptions from the invoked method arrive wrapped in InvocationTargetException, so
			// its cause is checked: a WDKException's message goes to the client, and anything else
			// gets the generic text.
			if (e.getCause() != null && e.getCause() instanceof WDKException) {
				jres.put("code", "0");//返回码  1 成功  0 失败
				jres.put("desc", e.getCause().getMessage());//返回信息
				jres.put("total", "0");
				jres.put("rows", new JSONArray());
			} else {
				jres.put("code", "0");//返回码  1 成功  0 失败
				jres.put("desc", "系统运行异常");//返回信息
				jres.put("total", "0");
				jres.put("rows", new JSONArray());
			}

			//将结果返回客户端
			print(request, response, jres.toString());
		}

	}

	/**
	 * 客户端返回内容
	 * 
	 * @param request
	 * @param response
	 * @param outstr
	 */
	private void print(HttpServletRequest request, HttpServletResponse response, String outstr) {
		try {
			// A null output becomes an empty body; write errors are only logged and never passed
			// to the caller.
			if (outstr == null) {
				outstr = "";
			}

			logger.debug("框架输出：" + outstr);
			PrintWriter out = response.getWriter();
			out.print(outstr);
		} catch (Exception e1) {
			logger.errorWithNoException(e1);
		}
	}

}
