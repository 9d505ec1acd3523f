/*
 * Runs a CacheLockProcess while holding a RedisLock. It reads the settings from the @CacheLock on
 * the target's process method, acquires the lock, invokes process by reflection and releases the
 * lock in finally.
 */
package org.telnotro.core.cachelock.base;

import java.lang.reflect.Method;

import org.telnotro.core.cachelock.annotation.CacheLock;
import org.telnotro.core.cachelock.core.RedisLock;

public class CacheLockContainer
{
    
    /**
     * Calls through one container are serialised by its monitor, including the whole wait for the
     * lock.
     */
    public synchronized Object execute(CacheLockProcess target,String key) throws Exception
    {
        return execute(target,key,null);
    }
    public synchronized Object execute(CacheLockProcess target,String key, Object param) throws Exception{
        Object returnObj =  null;
       
        // A null param is replaced by a fresh Object, so process never receives null.
        if(param==null)
            param=new Object();

        String prefix = "";
        int timeout = 5000;
		int expire = 60000;
        // getMethod finds the override on the target's runtime class, and Java does not inherit
        // method annotations, so only @CacheLock placed on that override counts; without one the
        // defaults above apply.
        Method m =  target.getClass().getMethod("process",Object.class);
        
        // 获得注解
        CacheLock cacheLock = m.getAnnotation(CacheLock.class);
        if (cacheLock != null)
        {
            prefix = cacheLock.prefix();
            timeout = cacheLock.timeout();
            expire = cacheLock.expire();
        }
        
        RedisLock lock = new RedisLock(prefix,key,timeout,expire);
        if (lock.lock())
        {
            try
            {
                // Anonymous subclasses are not public, so calling their method from this package
                // needs setAccessible.
                m.setAccessible(true);
                // Exceptions from process are printed and passed on to the caller.
                returnObj = m.invoke(target,param);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw e;
            }finally{
                lock.unlock();
            }
        }
        // Null both when the lock timed out and process never ran and when process itself returned
        // null.
        return returnObj;
    }
}
