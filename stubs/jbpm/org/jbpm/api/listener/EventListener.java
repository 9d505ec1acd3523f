/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.listener;

import java.io.Serializable;

public interface EventListener extends Serializable {
	void notify(EventListenerExecution execution) throws Exception;
}
