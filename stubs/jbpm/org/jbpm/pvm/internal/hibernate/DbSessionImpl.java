/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.hibernate;

import org.hibernate.Session;
import org.jbpm.pvm.internal.processengine.ProcessEngineImpl;
import org.jbpm.pvm.internal.session.DbSession;

public class DbSessionImpl implements DbSession {

	private final ProcessEngineImpl engine;

	public DbSessionImpl(ProcessEngineImpl engine) {
		this.engine = engine;
	}

	/** a Hibernate session that runs SQL on the data source of the engine session factory */
	public Session getSession() {
		return engine.getSessionFactory().openSession();
	}

	public void delete(Object entity) {
		engine.delete(entity);
	}
}
