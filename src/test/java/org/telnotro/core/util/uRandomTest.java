/*
 * Tests uRandom's dynamic codes and random strings. encodeDynaCode encrypts a JSON object carrying
 * an expiry for one user. dynaCheck accepts that cipher only for the same user, before the expiry,
 * and under the same cfg.dynakey setting in WDKCore.Prop_WDK. Prop_WDK is shared global state, so
 * the @After hook removes the setting after every test to stop one test's key from changing the
 * next.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.telnotro.WDKCore;

public class uRandomTest {

	@Test
	public void dynaCodeAcceptedWithinItsMinutesAndRefusedAfter() {
		assertTrue(uRandom.dynaCheck("demo_user", uRandom.encodeDynaCode("demo_user", 5)));
		// a code whose minutes are already over
		assertFalse(uRandom.dynaCheck("demo_user", uRandom.encodeDynaCode("demo_user", -2)));
		assertFalse(uRandom.dynaCheck("other_user", uRandom.encodeDynaCode("demo_user", 5)));
		// A string that is not a valid code is refused rather than throwing.
		assertFalse(uRandom.dynaCheck("demo_user", "00FF"));
	}

	@After
	public void dropKey() {
		WDKCore.Prop_WDK.remove("cfg.dynakey");
	}

	/** The key comes from the setting cfg.dynakey: a code made under another key is refused. */
	@Test
	public void dynaCodeNeedsTheSameKeySetting() {
		WDKCore.Prop_WDK.put("cfg.dynakey", "key-a");
		String cipher = uRandom.encodeDynaCode("demo_user", 5);
		assertTrue(uRandom.dynaCheck("demo_user", cipher));
		// Changing the setting between encoding and checking must make the same cipher fail.
		WDKCore.Prop_WDK.put("cfg.dynakey", "key-b");
		assertFalse(uRandom.dynaCheck("demo_user", cipher));
	}

	/** The expiry is real clock time (crosses hours and days), and the key does not depend on the clock. */
	@Test
	public void expiryIsNowPlusMinutesInClockTime() {
		WDKCore.Prop_WDK.put("cfg.dynakey", "key-a");
		long before = System.currentTimeMillis();
		// 1500 minutes is 25 hours, so the expiry falls on the next day and in a different hour.
		String cipher = uRandom.encodeDynaCode("demo_user", 1500);
		long after = System.currentTimeMillis();
		// The test rebuilds the decryption key it expects uRandom to use: the first 16 hex
		// characters of the MD5 of setting plus user name, turned into 8 bytes.
		JSONObject jo = JSONObject.fromObject(uDes.Decrypt(cipher, uDes.hex2byte(uMD5.MD5("key-a" + "demo_user").substring(0, 16))));
		SimpleDateFormat fm = new SimpleDateFormat("yyyyMMddHHmm");
		String expire = jo.getString("expire");
		// The clock is read before and after the call, so the expiry must fall between the two
		// bounds. The fixed-width yyyyMMddHHmm strings sort in time order, so a string comparison
		// is enough.
		String lo = fm.format(new Date(before + 1500 * 60000L));
		String hi = fm.format(new Date(after + 1500 * 60000L));
		assertTrue(expire + " not in [" + lo + "," + hi + "]", expire.compareTo(lo) >= 0 && expire.compareTo(hi) <= 0);
	}

	/** Calls from several threads at once leave the ten digits distinct. */
	@Test
	public void concurrentCallsKeepTheDigits() throws Exception {
		Thread[] ts = new Thread[8];
		for (int t = 0; t < ts.length; t++) {
			ts[t] = new Thread(() -> {
				// Eight threads making 20000 calls each produce many overlapping calls.
				for (int i = 0; i < 20000; i++) {
					uRandom.getRandom_number(10);
				}
			});
			ts[t].start();
		}
		for (Thread t : ts) {
			t.join();
		}
		// A ten-digit result that holds each digit exactly once shows that the digits it draws
		// from still cover 0 to 9 after the concurrent calls.
		char[] digits = uRandom.getRandom_number(10).toCharArray();
		Arrays.sort(digits);
		assertEquals("0123456789", new String(digits));
	}

	@Test
	public void randomNumbersAndChars() {
		assertTrue(uRandom.getRandom_number(4).matches("[0-9]{4}"));
		assertTrue(uRandom.getRandom_char(6).matches("[A-Za-z]{6}"));
		// Only the length is checked, because the test does not fix which characters
		// getRandom_word may use.
		assertEquals(3, uRandom.getRandom_word(3).length());
	}
}
