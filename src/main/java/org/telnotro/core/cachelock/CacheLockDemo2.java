/*
 * Runs a single locked decrement of a Redis counter and prints the stored value afterwards. The
 * counter lives under _busi_key, while the lock uses the separate key "ivt.limit". With the empty
 * prefix, RedisLock turns that into "_ivt.limit_lock".
 */
package org.telnotro.core.cachelock;

import org.telnotro.core.cachelock.annotation.CacheLock;
import org.telnotro.core.cachelock.base.CacheLockContainer;
import org.telnotro.core.cachelock.base.CacheLockProcess;
import org.telnotro.core.util.uRedis;

public class CacheLockDemo2
{
    public static String _busi_key = "ivt.limit.count";

    public static void main(String[] args)
    {
       
        String host = "kvstore.example";
        int port = 6379;
        String password = "<redis-password>";
        int poolsize = 100;
        
        uRedis.init(host, port,password,poolsize);
        try
        {
            run();
            
            String a=uRedis.getString(_busi_key);
            System.out.println(a);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    /**
     * Exceptions from execute propagate to main, which prints them and then skips printing the
     * counter.
     */
    public static void run() throws Exception{
        final String key = "ivt.limit";
        CacheLockContainer cc = new CacheLockContainer();

        cc.execute(new CacheLockProcess()
         {
             @Override
             @CacheLock(timeout=8000)
             public Object process(Object param)
             {
                 
                 String o=uRedis.getString(_busi_key);
                 
                 // A missing counter starts at 1000000, so the first run stores 999999.
                 if(o==null)
                 {
                     o="1000000";
                 }
                 
                 int nLen=Integer.parseInt(o);
                 
                 
                 nLen--;
                 
                 uRedis.setString(_busi_key, Integer.toString(nLen));
                 
                 return null;
             }
             
         },key);
    }
   
}
