/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.activity;

import java.io.Serializable;

public interface ActivityBehaviour extends Serializable {
	/** runs when an execution enters the activity; without a take the execution goes on by the default transition */
	void execute(ActivityExecution execution) throws Exception;
}
