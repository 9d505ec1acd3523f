/*
 * Runs this application's side of a login handled by a separate hosting OAuth service. It
 * redirects browsers to the service's login and logout pages, and it exchanges, validates and
 * refreshes tokens through Oltu token requests that differ by an action header. A valid JWT then
 * becomes a local session. Tokens are cached in two static tables, one keyed by token and one by
 * the token's sid claim; saveAccessToken fills them and a background thread started by init prunes
 * them. Browser state lives in three cookies: wdk_session for the local session id, wdk_csid for
 * the sid and wdk_token for the JWT, and a typical request calls validateToken, whose server or
 * refresh path ends in saveAccessToken and then createSession.
 */
package org.telnotro.module.access.source;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Header;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uCookie;
import org.telnotro.core.util.uSession;
import org.telnotro.core.util.uString;
import org.telnotro.module.access.mount.AccessStart;

/**
 * 
 * 类说明：托管服务 - 核心功能类
 * 
 */
public class AccessCore {

	private static WDKLogger logger = new WDKLogger(AccessCore.class.getName());

	// 本地存储token列表
	private static Hashtable<String, AccessToken> tokenMap = new Hashtable<String, AccessToken>();
	/**
	 * Maps each sid to the most recently saved token for it, while tokenMap may still hold older
	 * tokens of the same sid, so the two tables can differ in size.
	 */
	private static Hashtable<String, AccessToken> sidMap = new Hashtable<String, AccessToken>();

	/**
	 * Set by init and never reset in this class; callers read it through isStart().
	 */
	private static boolean isStart = false;

	public static boolean isStart() {
		return isStart;
	}

	/**
	 * 
	 * 功能描述：启动初始化操作
	 * 
	 */
	public static void init() {
		// Each call clears both caches and starts one more sweep thread; the thread loops forever
		// and catches every exception, including interruption, so one failed pass does not end it.
		isStart = true;
		tokenMap.clear();
		sidMap.clear();

		/**
		 * 本地token处理线程
		 * 
		 */
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(600000);// 每十分钟执行一次扫描处理
						logger.debug("本地token列表扫描处理开始……");
						logger.debug("本地token列表size：" + tokenMap.size());

						Date now = new Date();

						Iterator<Map.Entry<String, AccessToken>> it = tokenMap.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<String, AccessToken> entry = it.next();

							String token = entry.getKey();
							AccessToken accessToken = entry.getValue();
							Date expiration = accessToken.getExpiration();
							String sid = accessToken.getSid();

							// A token is dropped only after it has been expired for more than
							// 300000 ms: with expiration at 12:00:00, a pass at 12:04:59 keeps it
							// and a pass at 12:05:01 removes it.
							if (expiration.getTime() < now.getTime() - 300000) {// token已过期超过五分钟
								it.remove();
								sidMap.remove(sid, accessToken);// sid已换用新token时保留

								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								logger.debug("token有效期：" + formatter.format(expiration) + "，当前时间：" + formatter.format(now));
								logger.debug("删除过期token");
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 
	 * 功能描述：跳转登录页
	 * 重要提醒：登录页也是由托管服务统一提供，因此由该页面登录后的回调不是本系统，而应该是托管服务里
	 */
	public static void forward2Login(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Builds a two-hop redirect: the service's authorize URL carries redirect_uri, which
		// points at the service's /login endpoint and itself carries the current page as
		// oauth_callback, so the browser can come back here after login.
		String client_id = WDKCore.ACCESS_APP_KEY;

		// 登录成功后回调的原始地址，需要进行encode处理
		// 这里需要做好区分：
		// 1.托管服务登录成功后回调当前托管服务地址，是固定的，eg.xxx/forward/login
		// 2.托管服务将登录成功后的信息回调给当前URL地址，eg.xxx/oss/user.json?uid=5,通过参数传递
		String oauth_callback = request.getRequestURL().toString();
		// The query string is appended only when present, so a page without parameters gives the
		// bare request URL with no trailing '?'.
		if (request.getQueryString() != null && request.getQueryString().length() > 0) {
			oauth_callback += "?" + request.getQueryString();
		}

		// 托管服务登录成功后回调本托管服务的地址
		String redirect_uri = getFullURL(request, AccessStart.ACCESS_REDIRECT_URI) + "/login?oauth_callback=" + URLEncoder.encode(oauth_callback, "utf-8");

		String state = "";

		// redirect_uri already holds an encoded oauth_callback and is encoded again here, so the
		// original page URL is encoded twice: a '?' in it appears as %3F inside redirect_uri and
		// as %253F inside target.
		String target = getFullURL(request, AccessStart.ACCESS_URL_OAUTH) + "?action=login" + "&response_type=code" + "&client_id=" + client_id + "&redirect_uri=" + URLEncoder.encode(redirect_uri, "utf-8") + "&scope=" + "&state=" + state;

		response.sendRedirect(target);
	}

	/**
	 * 
	 * 功能描述：跳转退出页
	 * 重要提醒：退出页也是由托管服务统一提供，因此退出后的回调不是本系统，而应该是托管服务里
	 */
	public static void forward2Logout(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Same two-hop redirect as forward2Login, but with action=logout and the service's /logout
		// endpoint in redirect_uri.
		String client_id = WDKCore.ACCESS_APP_KEY;

		// 处理重定向，回到上次访问的地址
		String oauth_callback = request.getRequestURL().toString();
		if (request.getQueryString() != null && request.getQueryString().length() > 0) {
			oauth_callback += "?" + request.getQueryString();
		}

		String redirect_uri = getFullURL(request, AccessStart.ACCESS_REDIRECT_URI) + "/logout?oauth_callback=" + URLEncoder.encode(oauth_callback, "utf-8");

		String state = "";

		String target = getFullURL(request, AccessStart.ACCESS_URL_OAUTH) + "?action=logout" + "&response_type=code" + "&client_id=" + client_id + "&redirect_uri=" + URLEncoder.encode(redirect_uri, "utf-8") + "&scope=" + "&state=" + state;

		response.sendRedirect(target);
	}

	/**
	 * 
	 * 功能描述：跳转到指定页面
	 * 
	 */
	public static void forward(HttpServletRequest request, HttpServletResponse response, String url) throws IOException {
		response.sendRedirect(url);
	}

	/**
	 * 
	 * 功能描述：获得客户端授权token值 ，用托管服务进行远程认证
	 * 
	 */
	public static String queryClientToken(HttpServletRequest request, HttpServletResponse response) {
		// Requests a client-level token with action grant_client; any exception is printed and
		// becomes an empty return value rather than propagating, and the refresh token and expiry
		// are read and then discarded.
		try {
			OAuthClientRequest oauthClientRequest = OAuthClientRequest.tokenLocation(getFullURL(request, AccessStart.ACCESS_URL_TOKEN)).setGrantType(GrantType.AUTHORIZATION_CODE).setClientId(WDKCore.ACCESS_APP_KEY).setClientSecret(WDKCore.ACCESS_APP_SECRET)
					.setRedirectURI("http://localhost").setCode("YOUR_CLIENT_GRANT_CODE").buildQueryMessage();

			oauthClientRequest.addHeader("action", "grant_client");

			OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
			OAuthJSONAccessTokenResponse oAuthResponse = oAuthClient.accessToken(oauthClientRequest, "POST");

			String accessToken = oAuthResponse.getAccessToken();
			oAuthResponse.getRefreshToken();
			oAuthResponse.getExpiresIn();

			return accessToken;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}

	/**
	 * 
	 * 功能描述：获得用户授权token值 ，向托管服务申请token
	 * 
	 */
	public static String queryAuthorizationToken(HttpServletRequest request, HttpServletResponse response, String code) throws OAuthSystemException, OAuthProblemException {
		// Exchanges the authorization code from the login callback for a user token via action
		// grant_auth; Oltu exceptions propagate to the caller, and an empty token is turned into a
		// WDKException.
		String client_id = WDKCore.ACCESS_APP_KEY;
		String client_secret = WDKCore.ACCESS_APP_SECRET;
		String redirect_uri = getFullURL(request, AccessStart.ACCESS_REDIRECT_URI);

		OAuthClientRequest oauthClientRequest = OAuthClientRequest.tokenLocation(getFullURL(request, AccessStart.ACCESS_URL_TOKEN)).setGrantType(GrantType.AUTHORIZATION_CODE).setClientId(client_id).setClientSecret(client_secret).setRedirectURI(redirect_uri).setCode(code)
				.buildQueryMessage();

		OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());

		oauthClientRequest.addHeader("action", "grant_auth");

		OAuthJSONAccessTokenResponse oAuthResponse = oAuthClient.accessToken(oauthClientRequest, "POST");
		String accessToken = oAuthResponse.getAccessToken();

		if ("".equals(accessToken)) {
			throw new WDKException("无效的token");
		}

		return accessToken;
	}

	/**
	 * 
	 * 功能描述：刷新token值 ，向托管服务申请token
	 * 
	 */
	public static void refreshToken(HttpServletRequest request, HttpServletResponse response, String token) throws OAuthSystemException, OAuthProblemException {
		// Asks the service to replace token via action grant_refresh; the current token travels in
		// the wdk_token header, not in the code field.
		String client_id = WDKCore.ACCESS_APP_KEY;
		String client_secret = WDKCore.ACCESS_APP_SECRET;
		String redirect_uri = getFullURL(request, AccessStart.ACCESS_REDIRECT_URI);

		OAuthClientRequest oauthClientRequest = OAuthClientRequest.tokenLocation(getFullURL(request, AccessStart.ACCESS_URL_TOKEN)).setGrantType(GrantType.AUTHORIZATION_CODE).setClientId(client_id).setClientSecret(client_secret).setRedirectURI(redirect_uri)
				.setCode("00000000000000000000000000000000").buildQueryMessage();

		oauthClientRequest.addHeader("action", "grant_refresh");
		oauthClientRequest.addHeader("wdk_token", token);

		OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());

		OAuthJSONAccessTokenResponse oAuthResponse = oAuthClient.accessToken(oauthClientRequest, "POST");
		String accessToken = oAuthResponse.getAccessToken();

		// 返回内容为JSON：code为"0"时表示失败，desc为提示信息，token为新的token
		JSONObject jrow = JSONObject.fromObject(accessToken);
		if ("0".equals(jrow.optString("code"))) {
			throw new WDKException(jrow.optString("desc"));
		}

		// optString returns an empty string for a missing key, so a reply without a token field
		// fails here instead of caching a blank token.
		String newtoken = jrow.optString("token");
		if ("".equals(newtoken)) {
			throw new WDKException("无效的token");
		}

		// 更新保存本地access_token，同步创建session，保存token到cookie里
		saveAccessToken(request, response, newtoken);
	}

	/**
	 * 
	 * 功能描述：创建session，同步保存session信息到当前项目的session里
	 * 
	 */
	public static String createSession(HttpServletRequest request, HttpServletResponse response, String token) {
		// Reads the sid claim from the token, loads any session user already stored under that
		// sid, and lets the configured authenClient build or update it before it is stored under a
		// fresh id.
		Jwt<Header, Claims> jws = parseToken(token);
		Claims claims = jws.getBody();

		String sid = (String) claims.get("sid");
		BaseSessionUser su = uSession.query(sid);

		// 依据各自编写逻辑创建session对象，并且保存到缓存
		su = AccessStart.authenClient.createSessionUser(request, response, su);

		// 登录换发新的sessionid，浏览器带来的旧sessionid作废
		String session_id = uCookie.read(request, "wdk_session");
		// Removing the id from the incoming wdk_session cookie first means a browser that logs in
		// again cannot keep using its earlier session id.
		if (!uString.isBlank(session_id)) {
			uSession.remove(session_id);
		}
		session_id = WDK.getUUID();

		uSession.save(session_id, su);
		uSession.expire(session_id, WDKCore.SESSION_EXPIRE_SECONDS);

		// 登录成功
		saveCSID(response, sid);
		// All three cookies go on the same response: wdk_csid lets validateSession rebuild a lost
		// session, wdk_session names the local session and wdk_token lets validateToken find the
		// token.
		saveSessionId(response, session_id);
		saveToken(response, token);// 保存token到cookie

		// Returns the new local id, the same value just written to wdk_session.
		return session_id;
	}

	/**
	 * 
	 * 功能描述：校验session，本地session失效时依据csid重新创建本地session
	 * 
	 */
	public static void validateSession(HttpServletRequest request, HttpServletResponse response) {
		// Acts only when no session user is found; it then rebuilds a session from the newest
		// cached token for the wdk_csid sid, and if that sid has no cached token nothing happens
		// and the caller still has no user.
		BaseSessionUser su = WDK.getSessionUser(request, response);
		if (su == null) {
			// 本地session失效情况下
			// 关键点：cookies里保存的本项目实现的托管登录的sessionid不存在，
			// 拿csid重新创建本地session
			String sid = readCSID(request);
			if (sidMap.containsKey(sid)) {
				// createSession issues a new session id and rewrites all three cookies, including
				// wdk_token set to this cached token.
				createSession(request, response, sidMap.get(sid).getToken());
			}
		}
	}

	/**
	 * 
	 * 功能描述：保存访问令牌信息
	 * 
	 */
	public static void saveAccessToken(HttpServletRequest request, HttpServletResponse response, String token) {
		// Registers token in both tables before createSession runs; the put into sidMap replaces
		// any earlier token of the same sid there, while that earlier token stays in tokenMap
		// until the sweep drops it.
		Jwt<Header, Claims> jws = parseToken(token);
		Claims claims = jws.getBody();
		String sid = (String) claims.get("sid");
		Date expiration = claims.getExpiration();

		AccessToken accessToken = new AccessToken();
		accessToken.setSid(sid);
		accessToken.setToken(token);
		accessToken.setExpiration(expiration);// 取自token里的过期时间
		tokenMap.put(token, accessToken);
		sidMap.put(sid, accessToken);

		// token保存成功后，同步创建session信息
		createSession(request, response, token);
	}

	/**
	 * 
	 * 功能描述：移除访问令牌信息
	 * 
	 */
	public static void removeAccessToken(String sid) {
		// Drops the sid and only the token it currently maps to; older tokens of the same sid
		// remain in tokenMap until the sweep removes them, and an unknown sid is ignored.
		if (sidMap.containsKey(sid)) {
			AccessToken accessToken = sidMap.get(sid);
			if (accessToken != null) {
				tokenMap.remove(accessToken.getToken());
			}
			sidMap.remove(sid);
		}
	}

	/**
	 * 
	 * 功能描述：存储sessionid到浏览器cookie
	 * 
	 */
	public static void saveSessionId(HttpServletResponse response, String session_id) {
		// The cookie helpers below save with path / and max age -1 and clear by writing an empty
		// value with max age 0, under the names wdk_session, wdk_csid and wdk_token.
		uCookie.write(response, "wdk_session", session_id, "/", -1);
	}

	/**
	 * 
	 * 功能描述：从浏览器cookie读取sessionid
	 * 
	 */
	public static String readSession(HttpServletRequest request) {
		return uCookie.read(request, "wdk_session");
	}

	/**
	 * 
	 * 功能描述：清除浏览器上的session
	 * 
	 */
	public static void clearSession(HttpServletResponse response) {
		uCookie.write(response, "wdk_session", "", "/", 0);
	}

	/**
	 * 
	 * 功能描述：存储客户端sid到浏览器cookie
	 * 
	 */
	public static void saveCSID(HttpServletResponse response, String sid) {
		uCookie.write(response, "wdk_csid", sid, "/", -1);
	}

	/**
	 * 
	 * 功能描述：从浏览器cookie读取客户端sid
	 * 
	 */
	public static String readCSID(HttpServletRequest request) {
		return uCookie.read(request, "wdk_csid");
	}

	/**
	 * 
	 * 功能描述：清除浏览器上的客户端sid
	 * 
	 */
	public static void clearCSID(HttpServletResponse response) {
		uCookie.write(response, "wdk_csid", "", "/", 0);
	}

	/**
	 * 
	 * 功能描述：存储用户登录token到浏览器cookie
	 * 
	 */
	public static void saveToken(HttpServletResponse response, String token) {
		uCookie.write(response, "wdk_token", token, "/", -1);
	}

	/**
	 * 
	 * 功能描述：从浏览器cookie读取用户登录token
	 * 
	 */
	public static String readToken(HttpServletRequest request) {
		return uCookie.read(request, "wdk_token");
	}

	/**
	 * 
	 * 功能描述：清除浏览器上的token
	 * 
	 */
	public static void clearToken(HttpServletResponse response) {
		uCookie.write(response, "wdk_token", "", "/", 0);
	}

	/**
	 * 
	 * 功能描述：校验token值，对token时间进行判断，决定是否需要进行刷新token处理
	 * 
	 */
	public static boolean validateToken(HttpServletRequest request, HttpServletResponse response) {
		// A missing or empty wdk_token cookie fails at once. A token already in tokenMap is
		// checked locally against its stored expiry, and an unknown one is sent to the service,
		// which caches it on success so later requests take the local path.
		String token = readToken(request);

		if (token == null || "".equals(token)) {
			return false;
		}

		if (tokenMap.containsKey(token)) {
			logger.debug("======token本地校验=======");
			return validateTokenLocal(request, response, token);
		} else {
			logger.debug("======token服务端校验=======");
			return validateTokenServer(request, response, token);
		}
	}

	/**
	 * 
	 * 功能描述：token本地进行校验，对token进行时间上的判断，已过期则校验失败，即将过期则重新获取新的token
	 * 
	 */
	private static boolean validateTokenLocal(HttpServletRequest request, HttpServletResponse response, String token) {
		logger.debug("token 本地校验开始");
		boolean isSuccess;

		try {
			// Every failure below, including an expired token and a failed refresh, is caught at
			// the end and returns false.
			AccessToken accessToken = tokenMap.get(token);
			if (accessToken == null) {
				return false;
			}

			Date expiration = accessToken.getExpiration();// 如果是本地数据没有保存，则直接从token取值
			if (expiration == null) {
				Jwt<Header, Claims> jws = parseToken(token);
				Claims claims = jws.getBody();
				expiration = claims.getExpiration();
			}

			Date now = new Date();

			// token过期时间
			long nowTime = now.getTime();
			long expirationTime = expiration.getTime();
			long diffTime = expirationTime - nowTime;

			// diffTime is the milliseconds left: an expiration 90000 ms ahead gives 90000, logged
			// as 90 seconds if it is under TOKEN_MILLIS_REFRESH, while 0 or less counts as
			// expired.
			if (diffTime <= 0) {
				throw new WDKException("token 已到期 ！ ");
			}

			if (diffTime < WDKCore.TOKEN_MILLIS_REFRESH) {// token即将过期，那么发起刷新请求
				logger.debug("token " + (diffTime / 1000) + "秒后即将到期 ， 进行token刷新处理 ");

				refreshToken(request, response, token);
			}

			// Success refers to the token read from the cookie, even after a refresh; the
			// refreshed token reaches the browser through the cookies rewritten by
			// saveAccessToken.
			isSuccess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.debug(ex.getMessage());

			isSuccess = false;
		}

		logger.debug("token 本地校验结果：" + isSuccess);

		return isSuccess;
	}

	/**
	 * 
	 * 功能描述：token服务端进行校验，直接将token传到托管服务进行校验并返回结果，校验通过则保存到本地
	 * 
	 */
	private static boolean validateTokenServer(HttpServletRequest request, HttpServletResponse response, String token) {
		logger.debug("token 服务端校验开始");
		boolean isOK;
		try {
			if ("".equals(token)) {
				throw new WDKException("没有token");
			}

			// Sends the token in the wdk_token header with action grant_validate; the service's
			// verdict arrives in the access_token field of the reply and counts as valid only when
			// it equals ok, ignoring case.
			String client_id = WDKCore.ACCESS_APP_KEY;
			String client_secret = WDKCore.ACCESS_APP_SECRET;
			String redirect_uri = getFullURL(request, AccessStart.ACCESS_REDIRECT_URI);

			OAuthClientRequest oauthClientRequest = OAuthClientRequest.tokenLocation(getFullURL(request, AccessStart.ACCESS_URL_TOKEN)).setGrantType(GrantType.AUTHORIZATION_CODE).setClientId(client_id).setClientSecret(client_secret).setRedirectURI(redirect_uri)
					.setCode("00000000000000000000000000000000").buildQueryMessage();

			OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());

			oauthClientRequest.addHeader("action", "grant_validate");
			oauthClientRequest.addHeader("wdk_token", token);

			OAuthJSONAccessTokenResponse oAuthResponse = oAuthClient.accessToken(oauthClientRequest, "POST");
			String resBody = oAuthResponse.getAccessToken();

			// On acceptance the token is cached and a session is created, so this path also writes
			// cookies. On rejection only the token cookie is cleared, and an exception leaves the
			// cookies as they were.
			if ("ok".equalsIgnoreCase(resBody)) {
				isOK = true;
				saveAccessToken(request, response, token);
			} else {
				isOK = false;
				clearToken(response);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			isOK = false;
		}

		logger.debug("token 服务端校验结果：" + isOK);

		return isOK;
	}

	/**
	 * 
	 * 功能描述：从token里获得HEADER、CLAIM、TIME，但是没有SIGN，不进行签名校验，并且返回对象
	 * 
	 */
	private static Jwt<Header, Claims> parseToken(String token) {
		// 去除signature部分
		return Jwts.parser().parseClaimsJwt(token.substring(0, token.lastIndexOf(".") + 1));
	}

	/**
	 * 
	 * 功能描述：获得应用首页地址
	 * 
	 */
	public static String getHomeURL(HttpServletRequest request) {
		String url = "";

		if (AccessStart.ACCESS_URL_HOME.startsWith("http://") || AccessStart.ACCESS_URL_HOME.startsWith("https://")) {
			url = AccessStart.ACCESS_URL_HOME;
		} else {
			url = getBasePath(request);
		}

		return url;
	}

	/**
	 * 
	 * 功能描述：获得项目路径
	 * 
	 */
	public static String getBasePath(HttpServletRequest request) {
		// Cuts the request URL just before the last occurrence of the request URI and then appends
		// the context path. For a URL ending in /app/user/list with context /app, the result is
		// the scheme, host and port followed by /app/. Both branches end the result with '/'.
		String requestURL = request.getRequestURL().toString();
		String requestURI = request.getRequestURI();// 不含项目名时，不能写成request.getServletPath();
		String contextPath = request.getContextPath();
		if (contextPath == null) {
			contextPath = "";
		}

		String basepath = requestURL.substring(0, requestURL.lastIndexOf(requestURI));

		// 依据是否有项目名拼接路径，以'/'结尾
		if ("".equals(contextPath)) {
			basepath += "/";
		} else {
			basepath += contextPath + "/";
		}

		return basepath;
	}

	/**
	 * 
	 * 功能描述：获得链接的全称，绝对路径或者相对路径处理
	 * 
	 */
	private static String getFullURL(HttpServletRequest request, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// 完整的url配置格式
			// http://ip:port 或者 https://ip:port ，直接使用；
		} else {
			// 相对路径的url格式如下/
			// 托管服务项目路径 拼接 相对路径url
			url = getBasePath(request) + url;
		}

		return url;
	}

}
