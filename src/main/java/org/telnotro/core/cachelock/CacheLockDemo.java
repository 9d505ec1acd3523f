/*
 * Stress test for CacheLockContainer. Eighty threads wait on a start latch, then each decrements a
 * counter string in Redis while holding the lock. The main thread waits for all of them and prints
 * the final counter and the elapsed milliseconds. Starting from 1000, a result of 920 means every
 * decrement ran exactly once and none overwrote another.
 */
package org.telnotro.core.cachelock;

import java.util.concurrent.CountDownLatch;

import org.telnotro.core.cachelock.annotation.CacheLock;
import org.telnotro.core.cachelock.base.CacheLockContainer;
import org.telnotro.core.cachelock.base.CacheLockProcess;
import org.telnotro.core.util.uRedis;

public class CacheLockDemo
{

    public static void main(String[] args)
    {
       
        String host = "203.0.113.10";
        int port = 50000;
        int poolsize = 100;
        
        uRedis.init(host, port,poolsize);
        CacheLockDemo t = new CacheLockDemo();
        t.test();
    }
    
    public String key = "ym";
    int threadCount = 80;
    public void test()
    {
        final CountDownLatch endCount = new CountDownLatch(threadCount);  
        // beginCount releases all threads together, and endCount lets test wait until each one has
        // finished.
        final CountDownLatch beginCount = new CountDownLatch(1);
        uRedis.setString(key,"1000");
        Thread[] threads = new Thread[threadCount];
        
        // One container is shared by all threads, so its synchronized execute already serialises
        // them inside this JVM; the Redis lock adds exclusion across processes.
        final CacheLockContainer cc = new CacheLockContainer();

        for (int i = 0; i < threadCount; i++)
        {
            threads[i] = new Thread(new Runnable(){
                @Override
                public void run() {  
                    try {  
                        beginCount.await();  
                        
                        // If the lock is not won within 8000 ms, execute returns without running
                        // process and the thread still counts down, which leaves the counter
                        // higher.
                        cc.execute(new CacheLockProcess()
                           {
                               @Override
                               @CacheLock(timeout=8000)
                               public Object process(Object param)
                               {
                                   
                                   int nLen=Integer.parseInt(uRedis.getString(key));
                                   
                                   
                                   nLen--;
                                   
                                   uRedis.setString(key, Integer.toString(nLen));
                                  
                                   return null;
                               }
                               
                           },key);
 
                        // Skipped when execute throws, in which case endCount.await keeps waiting.
                        endCount.countDown();  
                    } catch (Exception e) {  
                        e.printStackTrace();  
                    }  
                }
                
            });
            threads[i].start();
        }
        
        // Timing starts before the threads are released, so the figure covers every lock wait and
        // Redis call.
        long startTime = System.currentTimeMillis();
        beginCount.countDown();
        try
        {
            endCount.await();
            System.out.println("结束了。。");
            int nLen=Integer.parseInt(uRedis.getString(key));
            System.out.println("result nLen= "+nLen);
            System.out.println("总共"+threadCount+"个线程的执行总耗时："+ (System.currentTimeMillis()- startTime));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        } 
        
    }
}
