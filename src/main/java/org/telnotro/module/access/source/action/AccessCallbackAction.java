/*
 * Servlet that dispatches on the request path info. /login exchanges the code request parameter
 * for a token through AccessCore, saves it, and forwards to oauth_callback or the home URL.
 * /logout removes the stored token and session, clears the session, client-id and token cookies,
 * and forwards home. Any other path gets 404, and POST is handled the same as GET.
 */
package org.telnotro.module.access.source.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telnotro.core.util.uSession;
import org.telnotro.core.util.uString;
import org.telnotro.module.access.source.AccessCore;

/**
 * 单点登录客户端的回调地址 access/*（AccessStart.ACCESS_REDIRECT_URI，web.xml 映射）：
 * access/login 用授权码换取 token，保存后回到 oauth_callback；access/logout 清除本地 token、会话和 cookie 后回到应用首页
 */
public class AccessCallbackAction extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// getPathInfo is the part after the servlet mapping; a null path matches neither branch
		// and gets 404.
		if ("/login".equals(request.getPathInfo())) {
			try {
				// A failure in the exchange or the save is wrapped in a ServletException, so no
				// forward happens.
				String token = AccessCore.queryAuthorizationToken(request, response, request.getParameter("code"));
				AccessCore.saveAccessToken(request, response, token);
			} catch (Exception ex) {
				throw new ServletException("单点登录失败：" + ex.getMessage(), ex);
			}
			String callback = request.getParameter("oauth_callback");
			AccessCore.forward(request, response, uString.isBlank(callback) ? AccessCore.getHomeURL(request) : callback);
		} else if ("/logout".equals(request.getPathInfo())) {
			// oauth_callback 是注销请求本身，回到那里会再次注销，因此回到首页
			AccessCore.removeAccessToken(AccessCore.readCSID(request));
			// Both ids are read from the incoming request before the clear calls write to the
			// response.
			uSession.remove(AccessCore.readSession(request));
			AccessCore.clearSession(response);
			AccessCore.clearCSID(response);
			AccessCore.clearToken(response);
			AccessCore.forward(request, response, AccessCore.getHomeURL(request));
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}
}
