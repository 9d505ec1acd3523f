/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.session;

public interface DbSession {
	/** deletes a process instance (with its tasks) or a task */
	void delete(Object entity);
}
