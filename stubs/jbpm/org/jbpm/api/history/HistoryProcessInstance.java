/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.history;

import java.util.Date;

public interface HistoryProcessInstance {
	String getProcessInstanceId();

	/** "active", "ended" (it reached an end activity) or "deleted" */
	String getState();

	/** null while the instance runs */
	Date getEndTime();
}
