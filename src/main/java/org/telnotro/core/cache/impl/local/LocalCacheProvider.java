/*
 * Values sit in one map and optional expiry times in a second. Expiry is checked lazily, only when
 * get or exist touches that key, so expired entries stay in memory until then.
 */
package org.telnotro.core.cache.impl.local;

import java.util.LinkedHashMap;
import java.util.Map;

import org.telnotro.core.cache.base.CacheProvider;

/**
 * Entries live only in this JVM; an entry given an expiry is dropped once it has passed.
 */
public class LocalCacheProvider extends CacheProvider {
	private Map<Object, Object> cacheMap = new LinkedHashMap<Object, Object>();
	/**
	 * Absolute expiry in epoch milliseconds per key; a key with no entry here never expires.
	 */
	private Map<Object, Long> expireMap = new LinkedHashMap<Object, Long>();

	@Override
	public Object get(String key) {
		dropExpired(key);
		return cacheMap.get(key);
	}

	@Override
	public Object remove(String key) {
		expireMap.remove(key);
		return cacheMap.remove(key);
	}

	@Override
	public boolean put(String key, Object value) {
		cacheMap.put(key, value);
		// Writing a value clears any earlier expiry, so a re-put key lives until expire is called
		// again.
		expireMap.remove(key);
		return true;
	}
	
	@Override
	public boolean exist(String key) {
		dropExpired(key);
		return cacheMap.containsKey(key);
	}
	
	@Override
	public void expire(String key, int seconds) {
		// Expiring an absent key does nothing. With seconds 30 at now 1000 ms, 31000 is stored,
		// and a read at 31000 or later drops the entry.
		if (cacheMap.containsKey(key)) {
			expireMap.put(key, System.currentTimeMillis() + seconds * 1000L);
		}
	}

	private void dropExpired(String key) {
		Long expireAt = expireMap.get(key);
		if (expireAt != null && expireAt <= System.currentTimeMillis()) {
			remove(key);
		}
	}
}
