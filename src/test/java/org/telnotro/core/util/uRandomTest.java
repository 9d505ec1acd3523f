package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import org.junit.Test;

public class uRandomTest {

	@Test
	public void dynaCodeAcceptedWithinItsMinutesAndRefusedAfter() {
		assertTrue(uRandom.dynaCheck("demo_user", uRandom.encodeDynaCode("demo_user", 5)));
		// a code whose minutes are already over
		assertFalse(uRandom.dynaCheck("demo_user", uRandom.encodeDynaCode("demo_user", -2)));
		assertFalse(uRandom.dynaCheck("other_user", uRandom.encodeDynaCode("demo_user", 5)));
		assertFalse(uRandom.dynaCheck("demo_user", "00FF"));
	}

	/** The expiry is real clock time (crosses hours and days), and the key does not depend on the clock. */
	@Test
	public void expiryIsNowPlusMinutesInClockTime() {
		long before = System.currentTimeMillis();
		String cipher = uRandom.encodeDynaCode("demo_user", 1500);
		long after = System.currentTimeMillis();
		JSONObject jo = JSONObject.fromObject(uDes.Decrypt(cipher, uDes.hex2byte(uMD5.MD5("demo_user").substring(0, 16))));
		SimpleDateFormat fm = new SimpleDateFormat("yyyyMMddHHmm");
		String expire = jo.getString("expire");
		String lo = fm.format(new Date(before + 1500 * 60000L));
		String hi = fm.format(new Date(after + 1500 * 60000L));
		assertTrue(expire + " not in [" + lo + "," + hi + "]", expire.compareTo(lo) >= 0 && expire.compareTo(hi) <= 0);
	}

	@Test
	public void randomNumbersAndChars() {
		assertTrue(uRandom.getRandom_number(4).matches("[0-9]{4}"));
		assertTrue(uRandom.getRandom_char(6).matches("[A-Za-z]{6}"));
		assertEquals(3, uRandom.getRandom_word(3).length());
	}
}
