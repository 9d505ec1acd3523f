/*
 * Stand-in for Hibernate's Session (stubs/jbpm), for the jBPM 4 stand-in: only native SQL, run
 * over JDBC on the data source of the session factory (datasource_WDK).
 */
package org.hibernate;

public interface Session {
	SQLQuery createSQLQuery(String sql);

	/** cancels the statement this session is running, if any */
	void cancelQuery();
}
