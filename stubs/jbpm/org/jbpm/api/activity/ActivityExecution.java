/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.activity;

import org.jbpm.api.model.OpenExecution;

public interface ActivityExecution extends OpenExecution {
	/** leaves the current activity by the named outgoing transition */
	void take(String transitionName);
}
