/*
 * Stand-in for the patched Hibernate SessionFactoryImpl (stubs/jbpm) that the code was built on:
 * addConfig hands a Configuration of further mappings to a running session factory. Here it keeps
 * each Configuration it is given, so the mappings can be read back.
 */
package org.hibernate.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.cfg.Configuration;

public class SessionFactoryImpl {

	private final List<Configuration> configs = new ArrayList<Configuration>();

	public synchronized void addConfig(Configuration cfg) {
		configs.add(cfg);
	}

	public synchronized List<Configuration> getConfigs() {
		return Collections.unmodifiableList(new ArrayList<Configuration>(configs));
	}
}
