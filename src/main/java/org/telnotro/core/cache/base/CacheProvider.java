/*
 * Contract each cache backend implements; WDKCache forwards its calls to whichever subclass init
 * created.
 */
package org.telnotro.core.cache.base;

public abstract class CacheProvider {
	public abstract Object get(String key);
	
	public abstract Object remove(String key);
	
	public abstract boolean put(String key, Object value);
	
	public abstract boolean exist(String key);
	
	public abstract void expire(String key, int seconds);
}
