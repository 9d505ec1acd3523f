/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api;

import org.jbpm.api.task.Task;

public interface TaskService {
	/** the live task, or null */
	Task getTask(String taskId);

	TaskQuery createTaskQuery();

	/** ends the task and its subtasks; a task with an execution signals it on */
	void completeTask(String taskId);

	void deleteTask(String taskId);

	void deleteTaskCascade(String taskId);
}
