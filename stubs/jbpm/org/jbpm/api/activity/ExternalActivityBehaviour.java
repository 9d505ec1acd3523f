/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.activity;

import java.util.Map;

public interface ExternalActivityBehaviour extends ActivityBehaviour {
	/** the execution waits in the activity after execute until a signal, which this handles */
	void signal(ActivityExecution execution, String signalName, Map<String, ?> parameters) throws Exception;
}
