/*
 * Stand-in for the patched Hibernate SessionFactoryImpl (stubs/jbpm) that the code was built on:
 * addConfig hands a Configuration of further mappings to a running session factory. Here it keeps
 * each Configuration it is given, so the mappings can be read back, and opens sessions (stand-in
 * SessionImpl) that run native SQL on its data source.
 */
package org.hibernate.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

public class SessionFactoryImpl {

	private final List<Configuration> configs = new ArrayList<Configuration>();
	private DataSource dataSource;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Session openSession() {
		return new SessionImpl(dataSource);
	}

	public synchronized void addConfig(Configuration cfg) {
		configs.add(cfg);
	}

	public synchronized List<Configuration> getConfigs() {
		return Collections.unmodifiableList(new ArrayList<Configuration>(configs));
	}
}
