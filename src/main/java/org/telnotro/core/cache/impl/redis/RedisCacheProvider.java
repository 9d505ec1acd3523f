/*
 * Backs the cache with Redis through uRedis. The constructor reads the connection settings from
 * WDK properties and initialises uRedis once, and each method forwards to a single uRedis call.
 */
package org.telnotro.core.cache.impl.redis;

import org.telnotro.WDK;
import org.telnotro.WDKConstant;
import org.telnotro.core.cache.base.CacheProvider;
import org.telnotro.core.util.uRedis;

public class RedisCacheProvider extends CacheProvider {
	
	public RedisCacheProvider(){
		
		String host = WDK.getProperties(WDKConstant.PROP_redis_host);
		String password = WDK.getProperties(WDKConstant.PROP_redis_password);
		// Integer.parseInt throws NumberFormatException when the port or pool size property is
		// missing or not a number, so construction fails.
		int port = Integer.parseInt(WDK.getProperties(WDKConstant.PROP_redis_port));
		int poolsize = Integer.parseInt(WDK.getProperties(WDKConstant.PROP_redis_poolsize));
		
		// A null or empty password selects the init overload that takes no password.
		if(password != null && !"".equals(password)){
			uRedis.init(host, port, password, poolsize);
		}else{
			uRedis.init(host, port, poolsize);
		}
	}
	
	@Override
	public Object get(String key) {
		return uRedis.get(key);
	}

	@Override
	public Object remove(String key) {
		return uRedis.del(key);
	}

	@Override
	public boolean put(String key, Object value) {
		return uRedis.set(key, value);
	}

	@Override
	public boolean exist(String key) {
		return uRedis.exists(key);
	}

	@Override
	public void expire(String key, int seconds) {
		uRedis.expire(key, seconds);
	}
	
	
}
