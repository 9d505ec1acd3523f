/*
 * Cross-process lock kept as a Redis key whose value is the holder's expiry time in epoch
 * milliseconds. lock polls every 100 ms until its timeout runs out. It tries setNXString first,
 * and when the stored expiry has passed it takes the key over with getSetString. unlock deletes
 * the key only while it still holds this instance's value and is unexpired.
 */
package org.telnotro.core.cachelock.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.telnotro.core.util.uRedis;

public class RedisLock
{
    private static Logger logger = LoggerFactory.getLogger(RedisLock.class);
    /**
     * Poll interval. With timeout 8000 the loop runs for the values 8000, 7900 down to 0, which is
     * 81 attempts, then returns false after about 8.1 s of sleeping.
     */
    private static final int DEFAULT_ACQUIRY_RESOLUTION_MILLIS = 100;

    
    private String lockKey;
    // 锁持续时间
    private int expireMsecs = 60000; 
    
    // 获取锁超时时间（阻塞设置）
    private int timeoutMsecs = 10000;
    /**
     * Set only by a successful lock and cleared by unlock, so unlock on an instance that never
     * acquired the lock does nothing.
     */
    private volatile boolean locked = false;
    /**
     * Value this instance last wrote; unlock compares against it to be sure the key is still ours.
     */
    private String lockExpiresStr = "";
    
    
    public RedisLock(String prefix,String lockKey)
    {
        // Prefix "" and key "ivt.limit" give "_ivt.limit_lock".
        this.lockKey = prefix + "_" + lockKey + "_lock";
    }

    public RedisLock(String prefix,String lockKey, int timeoutMsecs)
    {
        this(prefix,lockKey);
        this.timeoutMsecs = timeoutMsecs;
    }

    public RedisLock(String prefix,String lockKey, int timeoutMsecs, int expireMsecs)
    {
        this(prefix,lockKey, timeoutMsecs);
        this.expireMsecs = expireMsecs;
    }

    public String getLockKey()
    {
        return lockKey;
    }

    // 阻塞尝试获取锁
    public synchronized boolean lock() throws InterruptedException
    {
        int timeout = timeoutMsecs;
        // A negative timeout makes no attempt and returns false at once.
        while (timeout >= 0)
        {
            
            // now 1000 and expireMsecs 60000 give 61001; other contenders compare this value with
            // their own clock.
            long expires = System.currentTimeMillis() + expireMsecs + 1;
            lockExpiresStr = String.valueOf(expires);

            if (uRedis.setNXString(lockKey, lockExpiresStr))
            {
                // 成功则退出并设置成功标识
                locked = true;
                return true;
            }

            // lock存在的情况，取值并验证过期时间
            String currentValueStr = uRedis.getString(lockKey);
            // A null value means the key vanished between the calls, so the loop retries; a
            // non-numeric value makes parseLong throw.
            if (currentValueStr!=null && Long.parseLong(currentValueStr) < System.currentTimeMillis())
            {
                // lock已经过期，获取并set新的过期时间值
                String oldValueStr = uRedis.getSetString(lockKey, lockExpiresStr);
                // The old value matching what was read means no other contender replaced it in
                // between, so this one owns the lock; otherwise another won, and this write only
                // moved its expiry slightly.
                if (oldValueStr != null &&oldValueStr.equals(currentValueStr))
                {
                    locked = true;
                    return true;
                }
            }
            // Subtracting before the sleep keeps the number of attempts fixed by the timeout,
            // whatever Redis latency is.
            timeout -= DEFAULT_ACQUIRY_RESOLUTION_MILLIS;

            // lock 竞争失败，休息指定的时间后再重试
            Thread.sleep(DEFAULT_ACQUIRY_RESOLUTION_MILLIS);
        }
        return false;
    }
    
    // 结束锁，只有本线程有权力释放。
    public synchronized void unlock()
    {
    	// 只有持有锁的自己才能释放
        if (locked)
        {
            String currentValueStr = uRedis.getString(lockKey);
            // Delete only if the value is still ours and not yet expired: an expired lock may be
            // taken over with GETSET at any moment and is left for the next holder to take.
            if (lockExpiresStr.equals(currentValueStr) && Long.parseLong(currentValueStr) > System.currentTimeMillis())
            {
                // 确保该key没有被其他线程锁定
            	// 删除锁使得下一次他人可进入
            	uRedis.del(lockKey);
            }
            // Cleared even when the key was not deleted, so a second unlock does nothing.
            locked = false;
        }
    }

}
