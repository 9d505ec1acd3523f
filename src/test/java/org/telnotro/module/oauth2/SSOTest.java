package org.telnotro.module.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telnotro.WebTestServer.base;
import static org.telnotro.WebTestServer.enc;

import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import io.jsonwebtoken.Claims;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDKCore;
import org.telnotro.WebTestServer;
import org.telnotro.core.cache.WDKCache;
import org.telnotro.core.util.uJWT;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.access.source.AccessCore;

/**
 * Single sign-on in one app, over HTTP in an embedded Jetty with JSP support and the real web.xml:
 * access_filter guards *.jsp, the oauth2 server at /oauth and /oauth/token, the client callbacks at
 * /access/*, the captcha from wdk.pub/verifycode and the account from wdk_account.
 */
public class SSOTest {

	private static final String PAGE = "/wdk/theme/je/index.jsp";

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start("wdk_sso", true);
	}

	@AfterClass
	public static void stop() throws Exception {
		WebTestServer.stop();
	}

	/** a browser: its own cookies, redirects not followed */
	private static HttpClient browser() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	private static HttpResponse<String> send(HttpClient c, String url, String form, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : base + url));
		if (headers.length > 0) {
			b.headers(headers);
		}
		if (form != null) {
			b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
		}
		return c.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String location(HttpResponse<String> r) {
		assertEquals(r.body(), 302, r.statusCode());
		return r.headers().firstValue("Location").get();
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(text, m.find());
		return m.group(1);
	}

	/** the login page's form posted with a fresh captcha; returns the server's answer */
	private static HttpResponse<String> postLogin(HttpClient c, String loginPage, String password, boolean rightCode) throws Exception {
		String uuid = find("name=\"uuid\" value=\"(\\w+)\"", loginPage);
		HttpResponse<String> img = send(c, "/wdk?action=wdk.pub&method=verifycode&w=80&h=30&uuid=" + uuid, null);
		assertEquals(200, img.statusCode());
		String code = rightCode ? (String) WDKCache.get(uuid) : "wrong";
		StringBuilder form = new StringBuilder("loginname=admin&password=" + password + "&verifycode=" + code);
		for (String f : new String[] { "action", "response_type", "client_id", "redirect_uri", "state", "loginparam", "uuid" }) {
			form.append('&').append(f).append('=').append(enc(find("name=\"" + f + "\" value=\"([^\"]*)\"", loginPage).replace("&amp;", "&")));
		}
		return send(c, "/oauth", form.toString());
	}

	/** protected page, login page, login: the redirect to the client callback with the code */
	private static String loginToCallback(HttpClient c) throws Exception {
		String toLogin = location(send(c, PAGE, null));
		assertTrue(toLogin, toLogin.startsWith(base + "/oauth?action=login&response_type=code&client_id=wdk&redirect_uri="));
		String callback = location(postLogin(c, send(c, toLogin, null).body(), "admin", true));
		assertTrue(callback, callback.startsWith(base + "/access/login?oauth_callback=" + enc(base + PAGE)));
		assertTrue(callback, callback.contains("isfromlogin=1"));
		return callback;
	}

	/** the token endpoint as the access client calls it (header action) */
	private static String token(String action, String token, String code) throws Exception {
		String form = "grant_type=authorization_code&client_id=wdk&client_secret=wdk-secret&redirect_uri=" + enc(base + "/access")
				+ "&code=" + code;
		HttpResponse<String> r = send(browser(), "/oauth/token", form, "action", action, "wdk_token", token);
		return JSONObject.fromObject(r.body()).getString("access_token");
	}

	@Test
	public void loginRoundTripOpensTheProtectedPageAndSsoSkipsTheLogin() throws Exception {
		HttpClient c = browser();
		String back = location(send(c, loginToCallback(c), null));
		assertEquals(base + PAGE, back);
		HttpResponse<String> page = send(c, back, null);
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("<h1>WDK</h1>"));

		// already logged in at the server (cookie wdk_sid): a code straight away through ssologin.jsp
		String again = "/oauth?action=login&response_type=code&client_id=wdk&redirect_uri=" + enc(base + "/access/login?oauth_callback=" + enc(base + PAGE));
		HttpResponse<String> sso = send(c, again, null);
		assertEquals(200, sso.statusCode());
		String withCode = find("url=([^\"]+)\"", sso.body()).replace("&amp;", "&");
		assertTrue(withCode, withCode.startsWith(base + "/access/login?") && withCode.contains("code="));
		assertEquals(base + PAGE, location(send(c, withCode, null)));
	}

	@Test
	public void wrongPasswordCaptchaOrClientGiveTheirPage() throws Exception {
		HttpClient c = browser();
		String toLogin = location(send(c, PAGE, null));
		HttpResponse<String> bad = postLogin(c, send(c, toLogin, null).body(), "nope", true);
		assertEquals(200, bad.statusCode());
		assertTrue(bad.body(), bad.body().contains("用户名或密码错误") && bad.body().contains("name=\"action\" value=\"verify\""));
		HttpResponse<String> badCode = postLogin(c, bad.body(), "admin", false);
		assertTrue(badCode.body(), badCode.body().contains("验证码输入错误"));

		HttpResponse<String> noApp = send(c, toLogin.replace("client_id=wdk", "client_id=other"), null);
		assertTrue(noApp.body(), noApp.body().contains("统一认证错误") && noApp.body().contains("unauthorized_client"));
		// a wrong client secret at the token endpoint
		String form = "grant_type=authorization_code&client_id=wdk&client_secret=x&redirect_uri=r&code=c";
		assertTrue(send(c, "/oauth/token", form, "action", "grant_auth").body().contains("VERIFY_CLIENT_SECRET_FAIL"));
	}

	@Test
	public void tokenIsValidatedAtTheServerAndRefreshed() throws Exception {
		String code = find("[?&]code=(\\w+)", loginToCallback(browser()));
		// the code was issued to the client wdk: another registered client cannot redeem it
		String other = "other" + code.substring(0, 8);
		WQLObject.getWQLObject("wdk_oauth_app").insert(JSONObject.fromObject("{app_key:'" + other + "',app_secret:'s'}"));
		try {
			String form = "grant_type=authorization_code&client_id=" + other + "&client_secret=s&redirect_uri=r&code=" + code;
			assertTrue(send(browser(), "/oauth/token", form, "action", "grant_auth").body().contains("INVALID_CLIENT_GRANT"));
		} finally {
			WQLObject.getWQLObject("wdk_oauth_app").delete("app_key=?", new String[] { other });
		}
		String jwt = token("grant_auth", "", code);
		assertEquals("ok", token("grant_validate", jwt, "0"));
		assertNull(uJWT.validateJWT(jwt).get("client_secret"));

		// a token the client has not seen: grant_validate through access_filter, then the page opens
		HttpResponse<String> page = send(browser(), PAGE, null, "Cookie", "wdk_token=" + jwt);
		assertEquals(200, page.statusCode());
		assertTrue(page.headers().allValues("Set-Cookie").toString().contains("wdk_session="));
		// a session id the browser brings is not taken over (local session made again from wdk_csid)
		String csid = "wdk_csid=" + uJWT.validateJWT(jwt).get("sid");
		page = send(browser(), PAGE, null, "Cookie", "wdk_token=" + jwt + "; " + csid + "; wdk_session=preset");
		assertEquals(200, page.statusCode());
		assertTrue(!"preset".equals(find("wdk_session=([^;]+)", page.headers().allValues("Set-Cookie").toString())));
		assertTrue(location(send(browser(), PAGE, null, "Cookie", "wdk_token=" + jwt + "x")).contains("/oauth?action=login"));

		// a known token about to expire: grant_refresh, and the new token is set
		Thread.sleep(1100);
		int refresh = WDKCore.TOKEN_MILLIS_REFRESH;
		WDKCore.TOKEN_MILLIS_REFRESH = WDKCore.TOKEN_EFFECTIVE_DURATION + 60000;
		try {
			page = send(browser(), PAGE, null, "Cookie", "wdk_token=" + jwt);
		} finally {
			WDKCore.TOKEN_MILLIS_REFRESH = refresh;
		}
		assertEquals(200, page.statusCode());
		String renewed = find("wdk_token=([^;]+)", page.headers().allValues("Set-Cookie").toString());
		assertTrue(!renewed.equals(jwt) && "ok".equals(token("grant_validate", renewed, "0")));
		JSONObject r = JSONObject.fromObject(token("grant_refresh", jwt, "0"));
		assertEquals("1", r.getString("code"));
		// an application token (grant_client): signed by the server, with no user
		Claims app = uJWT.validateJWT(token("grant_client", "", "x"));
		assertEquals("wdk", app.get("client_id"));
		assertNull(app.get("sid"));
		assertNull(app.get("client_secret"));
	}

	@Test
	public void basePathOfTheSiteRoot() throws Exception {
		HttpServletRequest root = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getRequestURL".equals(m.getName())
						? new StringBuffer("http://localhost:8080/") : "getRequestURI".equals(m.getName()) ? "/" : null);
		assertEquals("http://localhost:8080/", AccessCore.getBasePath(root));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		HttpClient c = browser();
		HttpResponse<String> in = send(c, loginToCallback(c), null);
		String jwt = find("wdk_token=([^;]+)", in.headers().allValues("Set-Cookie").toString());

		String toServer = location(send(c, "/wdk?action=access.login&method=logout", null));
		assertTrue(toServer, toServer.startsWith(base + "/oauth?action=logout&"));
		String callback = location(send(c, toServer, null));
		String back = URLDecoder.decode(find("oauth_callback=([^&]+)", callback), StandardCharsets.UTF_8);
		assertEquals(base + "/wdk?action=access.login&method=logout", back);
		assertEquals(base + "/", location(send(c, callback, null)));

		// the browser must log in again, at the login page (no server session left)
		assertTrue(send(c, location(send(c, PAGE, null)), null).body().contains("name=\"action\" value=\"verify\""));
		// the ended server session's token is refused by the server and by the client
		assertEquals("err", token("grant_validate", jwt, "0"));
		assertEquals("0", JSONObject.fromObject(token("grant_refresh", jwt, "0")).getString("code"));
		assertTrue(location(send(browser(), PAGE, null, "Cookie", "wdk_token=" + jwt)).contains("/oauth?action=login"));
	}
}
