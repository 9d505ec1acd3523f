/*
 * Exercises RedisLock and CacheLockContainer against a local Redis. A held lock refuses a second
 * caller, a lock past its expiry can be taken over, and the container runs a process only when it
 * gets the lock. uRedis is initialised once for the class, before any lock is built.
 */
package org.telnotro.core.cachelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.core.cachelock.annotation.CacheLock;
import org.telnotro.core.cachelock.base.CacheLockContainer;
import org.telnotro.core.cachelock.base.CacheLockProcess;
import org.telnotro.core.cachelock.core.RedisLock;
import org.telnotro.core.util.uRedis;

/**
 * Cache lock on Redis (127.0.0.1:6379).
 */
public class CacheLockTest {

	@BeforeClass
	public static void redis() {
		uRedis.init("127.0.0.1", 6379, 4);
	}

	@Test
	public void heldLockRefusesSecondCaller() throws Exception {
		String key = WDK.getUUID();
		// Same prefix and key, so both locks compete. first's 60000 expiry keeps it held
		// throughout, so second fails until first unlocks.
		RedisLock first = new RedisLock("test", key, 0, 60000);
		RedisLock second = new RedisLock("test", key, 200, 60000);
		assertTrue(first.lock());
		assertFalse(second.lock());
		first.unlock();
		assertTrue(second.lock());
		second.unlock();
	}

	@Test
	public void staleLockIsTakenOver() throws Exception {
		String key = WDK.getUUID();
		RedisLock first = new RedisLock("test", key, 0, 100);
		assertTrue(first.lock());
		// Sleeping 200 ms outlasts first's 100 ms expiry, so second gets the key even though first
		// never unlocked.
		Thread.sleep(200);
		RedisLock second = new RedisLock("test", key, 0, 60000);
		assertTrue(second.lock());
		second.unlock();
	}

	public static class Doubler extends CacheLockProcess {
		@Override
		@CacheLock(prefix = "doubler", timeout = 200, expire = 60000)
		public Object process(Object param) {
			return ((Integer) param) * 2;
		}
	}

	@Test
	public void containerRunsUnderTheLockOrSkips() throws Exception {
		String key = WDK.getUUID();
		assertEquals(42, new CacheLockContainer().execute(new Doubler(), key, 21));

		RedisLock holder = new RedisLock("doubler", key, 0, 60000);
		assertTrue(holder.lock());
		// With the key already held under prefix doubler, the container skips process and returns
		// null instead of 21*2=42.
		assertNull(new CacheLockContainer().execute(new Doubler(), key, 21));
		holder.unlock();
	}
}
