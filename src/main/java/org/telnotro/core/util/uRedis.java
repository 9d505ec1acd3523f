/*
 * Static wrapper over one shared JedisPool. init must run before any other method, or jedisPool is
 * null and getResource throws NullPointerException. Each operation borrows a Jedis connection and
 * returns it in a finally block. getString, getSetString, setString and setNXString store plain
 * text. get, getSet, set and setNX store values through uSerialize under the key's bytes, so reads
 * must use the same family as the writes.
 */
package org.telnotro.core.util;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 缓存管理
 * 1、仅支持字符串key
 * 2、序列化、反序列化
 * 3、过期时间的设置与存在判断
 */
public class uRedis {
	/**
	 * Each init call replaces this pool for all callers.
	 */
	private static JedisPool jedisPool = null;	

	public static void init(String host, int port, int poolsize) {
	    JedisPoolConfig config = new JedisPoolConfig();
	    //设置最大连接数
	    config.setMaxTotal(poolsize);
	    //最大空闲连接数
	    config.setMaxIdle(100);
	    //最大建立连接等待时间。如果超过此时间将接到异常。设为－1表示无限制	    
	    config.setMaxWaitMillis(60000);
	    jedisPool= new JedisPool(config, host, port);
	}
	
	/**
	 * 需要密码时的连接模式
	 */
	public static void init(String host, int port,String password, int poolsize) {
	    // The 60000 here is the connection timeout in milliseconds. The idle and wait limits stay
	    // at JedisPoolConfig defaults, unlike in the other init.
	    JedisPoolConfig config = new JedisPoolConfig();
	    config.setMaxTotal(poolsize);
	    jedisPool= new JedisPool(config, host, port, 60000, password);
	}

	/**
	 * 读取
	 */
	public static String getString(String key) {
		Jedis client = jedisPool.getResource();
		String o = null;
		try {
			// Redis gives null for a missing key.
			o =  client.get(key);
		} finally {
			client.close();
		}
		return o;
	}
	
	/**
	 * 设置新值，并返回原来的老值
	 */
	public static String getSetString(String key,String value) {
		Jedis client = jedisPool.getResource();
		String o = null;
		try {
			// Returns the previous value, or null when the key was new.
			o =  client.getSet(key,value);
		} finally {
			client.close();
		}
		return o;
	}
	/**
	 * 是否存在Key
	 */
	public static boolean exists(String key) {
		Jedis client = jedisPool.getResource();
		boolean o = false;
		try {
			o =  client.exists(key);
		} finally {
			client.close();
		}
		return o;
	}
	
	/**
	 * 直接以字符串写入key,value
	 */
	public static boolean setString(String key,String value){
	    Jedis client = jedisPool.getResource();
	    String issuccess="";
	    try {
	        issuccess=client.set(key, value);
            // Redis answers "OK" to a successful SET. The early return still runs the finally, so
            // the connection is returned.
            if(!"OK".equals(issuccess)){
                return false;
            }
        } finally {
            client.close();
        }
	    return true;
	}
	
	public static boolean setNXString(String key,String value){
		Jedis client = jedisPool.getResource();
		try {
			// SETNX answers 1 when it created the key and 0 when the key already existed, so the
			// result is true only for the first writer.
			Long result=client.setnx(key, value);
			boolean bRes=false;
			if(result==1L)bRes=true;			
			return bRes;
		} finally {
			client.close();
		}		
	}	
	
	/**
	 * 删除key
	 */
	public static boolean del(String key) {
		Jedis client = jedisPool.getResource();		
		try {
			// The count of deleted keys is ignored, so true comes back even when the key did not
			// exist.
			client.del(key);
		} finally {
			client.close();
		}
		return true;
	}	
	
	
	public static Object get(String key) {
		Jedis client = jedisPool.getResource();
		Object o = null;
		try {
			o =  uSerialize.unserialize(client.get(key.getBytes()));
		} finally {
			client.close();
		}
		return o;
	}
	
	/**
	 * 设置新值，并返回原来的老值
	 * @param key
	 * @param value
	 * @return
	 */
	public static Object getSet(String key,Object value) {
		Jedis client = jedisPool.getResource();
		Object o = null;
		try {
			byte[] old = client.getSet(key.getBytes(), uSerialize.serialize(value));
			// The null check skips unserialize when the key had no earlier value.
			o = old == null ? null : uSerialize.unserialize(old);
		} finally {
			client.close();
		}
		return o;
	}
	
	public static boolean set(String key,Object value){
		Jedis client = jedisPool.getResource();
		String issuccess="";
		try {
			// Unlike setString, this catches any exception, such as a serialization failure, and
			// reports it as false.
			issuccess=client.set(key.getBytes(), uSerialize.serialize(value));
			if(!"OK".equals(issuccess)){
				return false;
			}
        } catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			client.close();
		}
		return true;
	}
	
	public static boolean setNX(String key,String value) {
		Jedis client = jedisPool.getResource();
		try {
			// The String value is serialized, so it must be read with get, not getString.
			Long result=client.setnx(key.getBytes(), uSerialize.serialize(value));
			boolean bRes=false;
			if(result==1L)bRes=true;			
			return bRes;

		} finally {
			client.close();
		}		
	}
	
	/**
	 * redis设置 key 的过期时间，超过时间后，将会自动删除该 key 。
	 */
	public static void expire(String key, int seconds) {
		// A null key is rejected before a connection is borrowed. The jedis null check covers a
		// failure inside getResource.
		if (key == null) {
			throw new IllegalArgumentException("key is null");
		}
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			jedis.expire(key.getBytes(), seconds);
		} finally {
			if (jedis != null)
				jedis.close();
		}
	}		
	
}
