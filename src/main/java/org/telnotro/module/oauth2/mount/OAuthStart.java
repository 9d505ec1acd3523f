/*
 * Mounts the OAuth module by filling the shared page-path table and creating the authentication
 * server that OAuthServerUtil uses for its account checks. start has to run before any of that
 * class's verify calls.
 */
package org.telnotro.module.oauth2.mount;

import java.util.HashMap;

import org.telnotro.WDK;
import org.telnotro.core.base.BaseAuthenServer;
import org.telnotro.core.base.BaseMount;

public class OAuthStart extends BaseMount {
	
	/**
	 * Maps the keys error, login, ssologin, token and authorize to JSP paths; the forward2 methods
	 * look up their pages here by key.
	 */
	public static HashMap<String,String> URLS = new HashMap<String,String>();
	
	public static HashMap<String,String> clients = new HashMap<String,String>();
	
	/**
	 * Stays null until start has run.
	 */
	public static BaseAuthenServer authenServer = null;
	
	@Override
	public void start() throws Exception {
		OAuthStart.URLS.put("error", "/wdk/pb/oauth/error.jsp");
		OAuthStart.URLS.put("login", "/wdk/pb/oauth/login.jsp");
		OAuthStart.URLS.put("ssologin", "/wdk/pb/oauth/ssologin.jsp");
		OAuthStart.URLS.put("token", "/wdk/pb/oauth/token.jsp");
		OAuthStart.URLS.put("authorize", "/wdk/pb/oauth/authorize.jsp");

		String authenClazzName = WDK.getProperties("access.authen.server");
		// When the property is null or empty, the built-in handler class name is used.
		if(authenClazzName==null || "".equals(authenClazzName)){
			authenClazzName ="org.telnotro.module.oauth2.source.handler.handlerAuthenServer";
		}

		// The named class needs a public no-argument constructor and must extend BaseAuthenServer,
		// otherwise the reflective call or the cast throws.
		authenServer = (BaseAuthenServer)Class.forName(authenClazzName).newInstance();
	}
	
	
}
