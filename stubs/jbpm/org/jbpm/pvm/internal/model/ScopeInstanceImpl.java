/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.model;

import org.jbpm.api.Execution;

/** Holds the state of an execution (Execution.STATE_*, or "suspended"). */
public abstract class ScopeInstanceImpl {

	protected String state = Execution.STATE_ACTIVE_ROOT;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isSuspended() {
		return Execution.STATE_SUSPENDED.equals(state);
	}

	public boolean isActive() {
		return Execution.STATE_ACTIVE_ROOT.equals(state) || Execution.STATE_ACTIVE_CONCURRENT.equals(state);
	}
}
