/*
 * Checks uDate.DateAdd for each unit code from 1 to 6, with carries over year, month and leap-day
 * boundaries. It also checks that an unknown unit or an invalid date raises WDKException.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.telnotro.core.bean.WDKException;

public class uDateTest {

	@Test
	public void addsEachUnit() {
		// From these cases: unit 6 adds seconds, 5 minutes, 4 hours, 3 days, 2 months and 1 years.
		// Month and year steps clamp to the last valid day, e.g. 2024-01-31 plus one month gives
		// 2024-02-29.
		assertEquals("2025-01-01 00:00:00", uDate.DateAdd("2024-12-31 23:59:59", "1", "6"));
		assertEquals("2024-12-31 23:59:58", uDate.DateAdd("2024-12-31 23:59:59", "-1", "6"));
		assertEquals("2024-03-01 00:04:00", uDate.DateAdd("2024-02-29 23:59:00", "5", "5"));
		assertEquals("2024-03-01 01:00:00", uDate.DateAdd("2024-02-29 23:00:00", "2", "4"));
		assertEquals("2024-03-01 10:00:00", uDate.DateAdd("2024-02-29 10:00:00", "1", "3"));
		assertEquals("2024-02-29 10:00:00", uDate.DateAdd("2024-01-31 10:00:00", "1", "2"));
		assertEquals("2025-02-28 10:00:00", uDate.DateAdd("2024-02-29 10:00:00", "1", "1"));
	}

	@Test(expected = WDKException.class)
	public void unknownUnitIsRefused() {
		uDate.DateAdd("2024-12-31 23:59:59", "1", "7");
	}

	@Test(expected = WDKException.class)
	public void badDateIsRefused() {
		// Month 13 must be rejected rather than rolled over into the next year.
		uDate.DateAdd("2024-13-31 23:59:59", "1", "6");
	}
}
