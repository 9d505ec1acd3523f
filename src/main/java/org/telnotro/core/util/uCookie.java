/*
 * Reads a cookie's value from a request and adds a new cookie to a response.
 */
package org.telnotro.core.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 读写
 */
public class uCookie {

	/** 读取 cookie，不存在时返回 "" */
	public static String read(HttpServletRequest request, String name) {
		// getCookies returns null when the request carries no cookies, hence the check. If names
		// repeat, the first one in the array wins.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return "";
	}

	public static void write(HttpServletResponse response, String name, String value, String path, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath(path);
		// Per the servlet API, a maxAge of 0 deletes the cookie and a negative value keeps it only
		// for the browser session.
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
	}
}
