/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.task;

import java.io.Serializable;

import org.jbpm.api.model.OpenExecution;

public interface AssignmentHandler extends Serializable {
	/** runs once the task is stored, so queries already find it */
	void assign(Assignable assignable, OpenExecution execution) throws Exception;
}
