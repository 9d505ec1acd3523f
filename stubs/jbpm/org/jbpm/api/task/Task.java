/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.task;

import java.util.Date;

public interface Task {
	String getId();

	String getName();

	String getActivityName();

	String getExecutionId();

	String getAssignee();

	void setAssignee(String userId);

	Date getCreateTime();
}
