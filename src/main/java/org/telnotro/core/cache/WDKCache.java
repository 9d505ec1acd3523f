/*
 * Static facade that sends every cache call to one shared provider picked by init. The provider is
 * Redis when the cache provider property equals "redis" in any case; any other value, or a missing
 * property, selects the in-JVM map.
 */
package org.telnotro.core.cache;

import org.telnotro.WDK;
import org.telnotro.WDKConstant;
import org.telnotro.core.cache.base.CacheProvider;
import org.telnotro.core.cache.impl.local.LocalCacheProvider;
import org.telnotro.core.cache.impl.redis.RedisCacheProvider;

public class WDKCache {
	
	/** 模块名称 */
	protected String module_name;
	
	private static CacheProvider provider = null;
	
	public static void init() {
				
		String provider_name = WDK.getProperties(WDKConstant.PROP_cache_provider);
		
		if ("redis".equalsIgnoreCase(provider_name)) {
			provider = new RedisCacheProvider();
		}
		else {
			provider = new LocalCacheProvider();
		}
	}
	
	/**
	 * init must run first: until then provider is null and every call here throws
	 * NullPointerException.
	 */
	public static Object get(String key) {
		return provider.get(key);
	}
	
	public static Object remove(String key) {
		return provider.remove(key);
	}
	
	public static void put(String key, Object value) {
		provider.put(key, value);
	}
	
	/**
	 * Unlike put, this hands back the provider's result; the local provider always returns true.
	 */
	public static boolean putAndReturn(String key, Object value) {
		return provider.put(key, value);
	}
	
	public static void expire(String key, int seconds) {
		provider.expire(key, seconds);
	}
	
	public boolean exist(String key){
		return provider.exist(key);
	}
}
