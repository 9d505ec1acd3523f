/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.task;

import org.jbpm.api.task.Task;

public interface OpenTask extends Task {
	/** a new stored subtask of this task, without execution */
	OpenTask createSubTask();
}
