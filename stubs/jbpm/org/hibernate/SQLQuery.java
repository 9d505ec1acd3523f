/*
 * Stand-in for Hibernate's SQLQuery (stubs/jbpm), for the jBPM 4 stand-in: a native SQL statement
 * with positional parameters.
 */
package org.hibernate;

import java.util.List;

public interface SQLQuery {
	/** sets the parameter at a position counted from 0 */
	SQLQuery setString(int position, String value);

	/**
	 * Runs the query: one element per row, the value itself for a one-column row, else an Object[];
	 * a BIGINT comes as a BigInteger, as Hibernate gives it.
	 */
	@SuppressWarnings("rawtypes")
	List list();

	int executeUpdate();
}
