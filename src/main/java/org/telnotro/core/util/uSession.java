/*
 * Stores, expires, reads and removes BaseSessionUser objects in WDKCache keyed by session id.
 * getSessionUser reads that id from the request's "wdk_session" cookie and delegates to query.
 */
package org.telnotro.core.util;

import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.cache.WDKCache;
import org.telnotro.core.env.context.HttpContext;

public class uSession {
	
	public static void save(String session_id,BaseSessionUser su){
		WDKCache.put(session_id, su);
	}
	
	public static void expire(String session_id,int seconds){
		WDKCache.expire(session_id,seconds);
	}
	
	public static BaseSessionUser query(String session_id){
		// The cast throws ClassCastException if another type was cached under this id.
		return (BaseSessionUser)WDKCache.get(session_id);
	}
	
	public static void remove(String session_id){
		WDKCache.remove(session_id);
	}
	
	public static BaseSessionUser getSessionUser(HttpContext ctx){
        String session_id=uCookie.read(ctx.getRequest(), "wdk_session");
		return query(session_id);
	}	
}
