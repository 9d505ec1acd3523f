/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.task;

public interface Task {
	String getId();

	String getActivityName();

	String getExecutionId();

	String getAssignee();

	void setAssignee(String userId);
}
