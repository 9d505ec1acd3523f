/*
 * Runs one sequence of session save, query, expire and remove against the local and the Redis
 * cache provider. The provider is switched by writing cache.provider and the Redis settings into
 * WDKCore.Prop_WDK and then reinitialising WDKCache.
 */
package org.telnotro.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.util.uSession;

/**
 * WDKCache with the local and the Redis provider (Redis on 127.0.0.1:6379), through uSession.
 */
public class WDKCacheTest {

	private static void useProvider(String name) {
		WDKCore.Prop_WDK.put("cache.provider", name);
		WDKCore.Prop_WDK.put("redis.host", "127.0.0.1");
		WDKCore.Prop_WDK.put("redis.port", "6379");
		WDKCore.Prop_WDK.put("redis.poolsize", "4");
		// Called after the puts so the new settings are in place when the cache is set up again.
		WDKCache.init();
	}

	private static void sessionRoundTrip() throws Exception {
		// A fresh UUID keeps each run's key apart from earlier runs and from the other provider.
		String sid = WDK.getUUID();
		JSONObject row = new JSONObject();
		row.put("account_id", "a1");
		row.put("org_id", "o1");
		BaseSessionUser su = new BaseSessionUser();
		su.parseJSON(row);
		uSession.save(sid, su);
		assertEquals("a1", uSession.query(sid).getAccount_id());
		assertTrue(new WDKCache().exist(sid));

		// A one-second expiry followed by a 1.2 s sleep leaves 200 ms of margin before the query
		// must find nothing.
		uSession.expire(sid, 1);
		Thread.sleep(1200);
		assertNull(uSession.query(sid));

		uSession.save(sid, su);
		uSession.remove(sid);
		assertFalse(new WDKCache().exist(sid));
	}

	@Test
	public void localRoundTrip() throws Exception {
		useProvider("local");
		sessionRoundTrip();
	}

	@Test
	public void redisRoundTrip() throws Exception {
		useProvider("redis");
		sessionRoundTrip();
	}
}
