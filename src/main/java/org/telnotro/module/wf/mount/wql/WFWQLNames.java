/*
 * Holds string constants whose values equal their own field names. The Q-prefixed names are
 * grouped as queries; the U-prefixed names are grouped as updates, inserts, deletes and other
 * changes.
 */
package org.telnotro.module.wf.mount.wql;

/**
 * Callers reference these fields rather than typing the strings.
 */
public class WFWQLNames {
	// QUERY
	public static final String QWDKWF0001 = "QWDKWF0001";
	/**
	 * When you add a constant, give it a value identical to its name, as every existing pair has.
	 */
	public static final String QWDKWF1001 = "QWDKWF1001";
	public static final String QWDKWF1002 = "QWDKWF1002";
	public static final String QWDKWFDESIGNER = "QWDKWFDESIGNER";
	public static final String QWDKWFRECORD = "QWDKWFRECORD";
	public static final String QWDKWFPIHIS = "QWDKWFPIHIS";
	public static final String QWDKWFWORKDAY = "QWDKWFWORKDAY";

	// UPDATE & INSERT & DELETE & OTHER
	public static final String UWDKWF1001 = "UWDKWF1001";
	public static final String UWDKWF1002 = "UWDKWF1002";
	public static final String UWDKWFDESIGNER = "UWDKWFDESIGNER";
	public static final String UWDKWFRECORD = "UWDKWFRECORD";
	public static final String UWDKWFPIHIS = "UWDKWFPIHIS";
	public static final String UWDKWFWORKDAY = "UWDKWFWORKDAY";
}
