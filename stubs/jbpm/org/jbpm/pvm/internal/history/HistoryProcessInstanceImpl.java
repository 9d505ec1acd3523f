/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.history;

import java.util.Date;

import org.jbpm.api.history.HistoryProcessInstance;
import org.jbpm.pvm.internal.model.ExecutionImpl;

/** What stays of a process instance once it ends. */
public class HistoryProcessInstanceImpl implements HistoryProcessInstance {

	private final ExecutionImpl processInstance;
	private String state = "active";
	private Date endTime;

	public HistoryProcessInstanceImpl(ExecutionImpl processInstance) {
		this.processInstance = processInstance;
	}

	public void end(String state) {
		this.state = state;
		this.endTime = new Date();
	}

	public ExecutionImpl getProcessInstance() {
		return processInstance;
	}

	public String getProcessInstanceId() {
		return processInstance.getId();
	}

	public String getState() {
		return state;
	}

	public Date getEndTime() {
		return endTime;
	}
}
