/*
 * Checks each request that is not excluded in a fixed order: is the module started, is the token
 * valid, then is the session valid, and only then passes it down the chain. A failed step writes
 * an HTML notice or forwards to login, and stops there. Exclusions are split once in init into
 * eurls, which checkExinclude reads on every request, so init must run first.
 */
package org.telnotro.module.access.source.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telnotro.core.base.BaseFilter;
import org.telnotro.core.channel.web.filter.WDKFilterBean;
import org.telnotro.core.spring.annotation.WDKFilter;
import org.telnotro.module.access.source.AccessCore;

/**
 * Matching uses the list built in init, which adds alert.jsp to these four entries.
 */
@WDKFilter(
        name = "access_filter",
        url_pattern = "*.jsp,/menu",
        exclusions = "/oauth,/oauth/error.jsp,login.jsp,ssomain.jsp"
)
public class AccessFilter extends BaseFilter {

    private String excludeUrl;
    private String[] eurls;

    public AccessFilter() {

    }

    @Override
    public void init(WDKFilterBean config) throws ServletException {
        //初始化排除url配置
        excludeUrl = "/oauth,/oauth/error.jsp,login.jsp,ssomain.jsp,alert.jsp";
        // Entries are not trimmed here; checkExinclude trims them and skips any that are empty.
        eurls = excludeUrl.split(",");
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;

        boolean pass = false;
        //如果是排除的请求，直接过
        pass = checkExinclude(request);
        //不是排除的url，走认证流程
        if (pass == false) {

            //系统级校验：单点登录客户端，有没有发布启动；
            if(!AccessCore.isStart()){
                // The charset is set before getWriter so the Chinese notice is sent as UTF-8.
                response.setCharacterEncoding("utf-8");
                response.setContentType("text/html; charset=utf-8");
                response.getWriter().println("<h3>单点登录客户端模块未启动！</h3><br>请检查wdk.properties配置文件，是否启动了单点登录客户端模块（org.telnotro.module.access.mount.AccessStart）！");
                return;
            }

            //校验token
            pass = AccessCore.validateToken(request, response);
            if (pass == false) {
                //不通过，转向到登录页面
                AccessCore.forward2Login(request, response);
                return;
            }

            //session登录数据校验
            AccessCore.validateSession(request, response);

            // If validateSession throws, the chain is never reached.
            chain.doFilter(req, resp);

        } else {
            chain.doFilter(req, resp);
        }
    }

    /**
     * Joins servletPath and pathInfo so the whole path is tested.
     */
    private boolean checkExinclude(HttpServletRequest request) {
        //不拦截的请求url
        String url = request.getServletPath();
        String pathInfo = request.getPathInfo();
        if (pathInfo != null) {
            url = url + pathInfo;
        }
        for (String eurl : eurls) {
            String e = eurl.trim();
            if (e.length() > 0) {
                if (url.endsWith(e)) {
                    int start = url.length() - e.length();
                    // A pattern that starts with / matches any path ending in it. Other patterns
                    // must start the path or follow a slash. For /a/login.jsp, start is 3 and char
                    // 2 is /, so it passes. For /mylogin.jsp, char 2 is y, so it fails.
                    if (e.startsWith("/") || start == 0 || url.charAt(start - 1) == '/') {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
