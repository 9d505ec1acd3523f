/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api;

import java.util.List;

import org.jbpm.api.task.Task;

public interface TaskQuery {
	TaskQuery assignee(String userId);

	/** unassigned tasks with the user among their candidates */
	TaskQuery candidate(String userId);

	TaskQuery processInstanceId(String processInstanceId);

	TaskQuery activityName(String activityName);

	/** "createTime" (or "id") */
	TaskQuery orderDesc(String property);

	List<Task> list();

	Task uniqueResult();
}
