/*
 * When started, loads the access module's token, OAuth and home URLs from WDK properties into
 * static fields, creates the configured authentication client by reflection and then initialises
 * AccessCore.
 */
package org.telnotro.module.access.mount;

import org.telnotro.WDK;
import org.telnotro.core.base.BaseAuthenClient;
import org.telnotro.core.base.BaseMount;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.module.access.source.AccessCore;

public class AccessStart extends BaseMount
{
	private static WDKLogger logger=new WDKLogger(AccessStart.class.getName());
	public static String ACCESS_URL_TOKEN="";
	public static String ACCESS_URL_OAUTH="";
	public static String ACCESS_URL_HOME="";
	public static String ACCESS_REDIRECT_URI="access";	
	public static BaseAuthenClient authenClient=null;
	public AccessStart()
	{
		super();
	}
	
	@Override
	public void start() throws Exception
	{
		ACCESS_URL_TOKEN=WDK.getProperties("access.url.token");
		ACCESS_URL_OAUTH=WDK.getProperties("access.url.oauth");
		ACCESS_URL_HOME=WDK.getProperties("access.url.home");
		String authenClazzName=WDK.getProperties("access.authen.client");
		// A missing or empty access.authen.client falls back to handlerAuthenClient; the named
		// class needs a public no-argument constructor and must extend BaseAuthenClient, or start
		// throws.
		if(authenClazzName==null||"".equals(authenClazzName))
		{
			authenClazzName="org.telnotro.module.access.source.handler.handlerAuthenClient";
			
		}
		authenClient=(BaseAuthenClient)Class.forName(authenClazzName).newInstance();
		AccessCore.init();
	}
	
}
