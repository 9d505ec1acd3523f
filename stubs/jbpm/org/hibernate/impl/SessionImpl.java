/*
 * Stand-in for Hibernate's SessionImpl (stubs/jbpm), for the jBPM 4 stand-in: runs native SQL over
 * JDBC on a data source, in the Spring transaction of the caller if there is one.
 */
package org.hibernate.impl;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class SessionImpl implements Session {

	private final DataSource dataSource;
	private volatile Statement running;

	public SessionImpl(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public SQLQuery createSQLQuery(final String sql) {
		final List<String> params = new ArrayList<String>();
		return new SQLQuery() {
			public SQLQuery setString(int position, String value) {
				while (params.size() <= position) {
					params.add(null);
				}
				params.set(position, value);
				return this;
			}

			@SuppressWarnings("rawtypes")
			public List list() {
				return run(sql, params, true);
			}

			public int executeUpdate() {
				return (Integer) run(sql, params, false).get(0);
			}
		};
	}

	public void cancelQuery() {
		Statement statement = running;
		if (statement != null) {
			try {
				statement.cancel();
			} catch (SQLException e) {
				throw new IllegalStateException("cannot cancel: " + e.getMessage(), e);
			}
		}
	}

	private List<Object> run(String sql, List<String> params, boolean query) {
		Connection conn = DataSourceUtils.getConnection(dataSource);
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			running = ps;
			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, params.get(i));
			}
			List<Object> rows = new ArrayList<Object>();
			if (!query) {
				rows.add(ps.executeUpdate());
				return rows;
			}
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
						if (row[i] != null && rs.getMetaData().getColumnType(i + 1) == Types.BIGINT) {
							row[i] = new BigInteger(row[i].toString());
						}
					}
					rows.add(n == 1 ? row[0] : row);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
		} finally {
			running = null;
			DataSourceUtils.releaseConnection(conn, dataSource);
		}
	}
}
