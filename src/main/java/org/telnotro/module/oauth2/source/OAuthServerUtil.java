/*
 * Supports the OAuth server: it sends requests on to the pages set up in OAuthStart, checks app
 * keys and secrets through the OAuth service bean, verifies accounts through the configured
 * authentication server, and issues and checks JWTs. It also manages login sessions, which are
 * stored by a session id that is kept in the wdk_sid cookie. createSession writes that id and the
 * stored user, readSID reads it back, and the other session methods act on the user stored under
 * it.
 */
package org.telnotro.module.oauth2.source;

import io.jsonwebtoken.Claims;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.as.request.OAuthAuthzRequest;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uCookie;
import org.telnotro.core.util.uJWT;
import org.telnotro.core.util.uSession;
import org.telnotro.core.util.uString;
import org.telnotro.module.oauth2.mount.OAuthStart;
import org.telnotro.module.oauth2.source.handler.service.OAuthService;

public class OAuthServerUtil 
{
	public final static String RESPONSE_TYPE = "response_type";
	public final static String CLIENT_ID = "client_id";
	public final static String CLIENT_SECRET = "client_secret";
	public final static String REDIRECT_URI = "redirect_uri";
	public final static String SCOPE = "scope";
	public final static String STATE = "state";


	public final static String CACHE_APPSERVICE_VERSION="appservice_version";
	public final static String CACHE_APPSERVICE_BEAN="appservice_bean";
	
	public final static String NOTIFY_AppServiceGrantUpdate="AppServiceGrantUpdate";

	/**
	 * Despite its name, it sends a client-side redirect to the given URL, while the forward2
	 * methods dispatch on the server to paths from OAuthStart.URLS.
	 */
	public static void forward(HttpServletRequest request, HttpServletResponse response, String url)
			throws IOException, ServletException 
	{
		response.sendRedirect(url);
	}

	public static void forward2Error(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException 
	{
		request.getRequestDispatcher(OAuthStart.URLS.get("error")).forward(request, response);
	}

	public static void forward2Login(HttpServletRequest request, HttpServletResponse response, OAuthAuthzRequest oauthRequest) throws ServletException, IOException 
	{
		request.getRequestDispatcher(OAuthStart.URLS.get("login")).forward(request, response);
	}
	
	public static void forward2SSOLogin(HttpServletRequest request, HttpServletResponse response, OAuthAuthzRequest oauthRequest) throws ServletException, IOException 
	{
		request.getRequestDispatcher(OAuthStart.URLS.get("ssologin")).forward(request, response);
	}
	
	/**
	 * Each check looks up the service bean and runs it with a new ServiceContext keyed by a fresh
	 * UUID; only the success flag is returned.
	 */
	public static boolean validateOAuth2AppKey(String app_key)
	{
		OAuthService oAuthService = (OAuthService)SpringContext.getBean("service.wdk.oauth");
		ServiceResultBean serviceResultBean = oAuthService.verifyOAuth2AppKey(new ServiceContext(WDK.getUUID()),app_key);
		return serviceResultBean.isSuccess();
	}

	public static boolean validateOAuth2AppSecret(String app_key,String app_secret)
	{
		OAuthService oAuthService = (OAuthService)SpringContext.getBean("service.wdk.oauth");
		ServiceResultBean serviceResultBean = oAuthService.verifyOAuth2AppSecret(new ServiceContext(WDK.getUUID()),app_key,app_secret);
		return serviceResultBean.isSuccess();
	}
	

	/**
	 * Delegates to the server that OAuthStart.start created, so that must have run first.
	 */
	public static BaseSessionUser verifyAccount(String loginname,String loginpwd,String loginparam)
	{
		return OAuthStart.authenServer.verifyAccount(loginname,loginpwd,loginparam);
	}

	public static BaseSessionUser verifyAccountByLoginName(String loginname)
	{
		return OAuthStart.authenServer.verifyAccountByLoginName(loginname);
	}
	
	/**
	 * Every token gets a new UUID as its id and "passport" as its issuer, and lasts for the core
	 * token duration.
	 */
	public static String getJWT(String subject, Map<String, Object> values)
	{	
		return uJWT.createJWT(WDK.getUUID(), "passport", subject, values, WDKCore.TOKEN_EFFECTIVE_DURATION);
	}

	/**
	 * A token only passes while the session named by its sid claim still exists. A missing sid is
	 * looked up as an empty string, and a session that is not found raises "用户已注销".
	 */
	public static void validateJwt(String jwt)
	{
		Claims claims = uJWT.validateJWT(jwt, WDKCore.TOKEN_EXPIRE_SECONDS);
		String sid = (String)claims.get("sid");
		if(sid==null) {sid="";}
		
		BaseSessionUser su = uSession.query(sid);
		if(su==null) {
			throw new WDKException("用户已注销");
		}
	}

	/**
	 * The id is set on the user before saving, so the stored user carries its own sid. The expiry
	 * is set after the save, and the cookie is written with age -1.
	 */
	public static String createSession(HttpServletRequest request, HttpServletResponse response, BaseSessionUser su)
	{
		String sid = WDK.getUUID();
		
		su.setSession_id(sid);
		uSession.save(sid,su);
		uSession.expire(sid, WDKCore.SESSION_EXPIRE_SECONDS);
		uCookie.write(response, "wdk_sid", sid, "/", -1);
		
		return sid;
	}

	/**
	 * A blank id or a session that is already gone is left alone, so this call never brings a
	 * session back.
	 */
	public static void extendSession(String sid)
	{
		if(uString.isBlank(sid)) {return;}
		
		BaseSessionUser su = uSession.query(sid);
		if(su==null) {return;}
		
		uSession.expire(sid, WDKCore.SESSION_EXPIRE_SECONDS);
	}
	
	/**
	 * Sets the session user's org to deptid and renews its expiry. The cookie's sid is returned
	 * even when no session exists for it.
	 */
	public static String changeSession(HttpServletRequest request, HttpServletResponse response, String deptid)
	{
		String sid = OAuthServerUtil.readSID(request);
		BaseSessionUser su = uSession.query(sid);
		if(su!=null)
		{
			su.setOrg_id(deptid);
			uSession.save(sid,su);
			uSession.expire(sid, WDKCore.SESSION_EXPIRE_SECONDS);
		}
		
		return sid;
	}
	
	public static BaseSessionUser getSession(HttpServletRequest request, HttpServletResponse response)
	{
		return uSession.query(OAuthServerUtil.readSID(request));
	}

	/**
	 * An empty sid skips both removing the session and rewriting the cookie. Otherwise the stored
	 * session is removed and the cookie is written again with age 0.
	 */
	public static String removeSession(HttpServletRequest request, HttpServletResponse response)
	{
		String sid = OAuthServerUtil.readSID(request);
		if(!"".equals(sid))
		{
			uSession.remove(sid);
			uCookie.write(response, "wdk_sid", sid, "/", 0);
		}
		return sid;
	}

	/**
	 * The cookie name matches the one that createSession and removeSession write.
	 */
	public static String readSID(HttpServletRequest request)
	{
		return uCookie.read(request, "wdk_sid");
	}

}
