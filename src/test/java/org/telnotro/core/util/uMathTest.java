/*
 * Tests uMath's arithmetic on decimal strings: each result is rounded half-up to the given scale,
 * and bad input is reported as WDKException.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.telnotro.core.bean.WDKException;

public class uMathTest {

	@Test
	public void fourOperationsRoundHalfUpToScale() {
		assertEquals("3.33", uMath.divide("10", "3", 2));
		assertEquals("0.67", uMath.divide("2", "3", 2));
		// 1.005 must be handled as an exact decimal, because its nearest double lies just below
		// 1.005 and would round to 1.00.
		assertEquals("1.01", uMath.add("1.005", "0", 2));
		// 1 - 1.5 = -0.5, padded to scale 2, so the trailing zero is kept.
		assertEquals("-0.50", uMath.subtract("1", "1.5", 2));
		// 0.25 × 0.25 = 0.0625, which rounds half-up to 0.1 at scale 1.
		assertEquals("0.1", uMath.multiply("0.25", "0.25", 1));
	}

	@Test(expected = WDKException.class)
	public void divideByZeroIsRefused() {
		uMath.divide("1", "0", 2);
	}

	@Test(expected = WDKException.class)
	public void blankOperandIsRefused() {
		uMath.add("1", " ", 2);
	}

	@Test
	public void absMinMax() {
		assertEquals("2.5", uMath.abs("-2.5"));
		assertEquals("-3", uMath.min("2", "-3", "10"));
		assertEquals("10", uMath.max("2", "-3", "10"));
		assertEquals(-4, uMath.min4IntArray(new int[] { 3, -4, 0 }));
	}
}
