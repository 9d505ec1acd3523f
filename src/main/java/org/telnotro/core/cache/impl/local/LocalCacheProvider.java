package org.telnotro.core.cache.impl.local;

import java.util.LinkedHashMap;
import java.util.Map;

import org.telnotro.core.cache.base.CacheProvider;

/**
 * Entries live only in this JVM and never expire, because expire does nothing.
 */
public class LocalCacheProvider extends CacheProvider {
	private Map<Object, Object> cacheMap = new LinkedHashMap<Object, Object>();

	@Override
	public Object get(String key) {
		return cacheMap.get(key);
	}

	@Override
	public Object remove(String key) {
		return cacheMap.remove(key);
	}

	@Override
	public boolean put(String key, Object value) {
		// Replaces any earlier value for the key and always reports success.
		cacheMap.put(key, value);
		return true;
	}
	
	@Override
	public boolean exist(String key) {
		return cacheMap.containsKey(key);
	}
	
	@Override
	public void expire(String key, int seconds) {
	}
}
