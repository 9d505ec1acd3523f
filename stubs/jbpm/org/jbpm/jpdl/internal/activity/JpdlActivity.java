/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.jpdl.internal.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jbpm.api.Execution;
import org.jbpm.api.activity.ActivityExecution;
import org.jbpm.api.activity.ExternalActivityBehaviour;
import org.jbpm.api.jpdl.DecisionHandler;
import org.jbpm.api.task.AssignmentHandler;
import org.jbpm.pvm.internal.model.ActivityImpl;
import org.jbpm.pvm.internal.model.ExecutionImpl;
import org.jbpm.pvm.internal.processengine.ProcessEngineImpl;
import org.jbpm.pvm.internal.task.TaskImpl;

/**
 * The behaviour of the jPDL activities start, task, decision, join and end, by activity type.
 * start takes its transition; task stores a task, runs the assignment handler and waits; decision
 * takes the transition its handler names; join waits for the concurrent executions of all its
 * incoming transitions (or multiplicity); end ends the process instance.
 */
public class JpdlActivity implements ExternalActivityBehaviour {

	private static final long serialVersionUID = 1L;

	public void execute(ActivityExecution execution) throws Exception {
		ExecutionImpl exec = (ExecutionImpl) execution;
		ActivityImpl activity = exec.getActivity();
		String type = activity.getType();
		if ("task".equals(type)) {
			TaskImpl task = exec.getEngine().createTask(exec);
			if (activity.getClassName() != null) {
				((AssignmentHandler) ProcessEngineImpl.instantiate(activity.getClassName())).assign(task, exec);
			}
		} else if ("decision".equals(type)) {
			exec.take(activity.getClassName() == null ? null
					: ((DecisionHandler) ProcessEngineImpl.instantiate(activity.getClassName())).decide(exec));
		} else if ("join".equals(type)) {
			join(exec, activity);
		} else if ("end".equals(type)) {
			exec.fire(activity.getListeners("end"));
			ExecutionImpl processInstance = exec.getProcessInstance();
			processInstance.setActivity(activity);
			processInstance.end();
		} else {
			exec.take((String) null);
		}
	}

	private void join(ExecutionImpl exec, ActivityImpl join) {
		ExecutionImpl root = exec.getParent();
		if (root == null) {
			exec.take((String) null);
			return;
		}
		exec.setState(Execution.STATE_INACTIVE_JOIN);
		List<ExecutionImpl> joined = new ArrayList<ExecutionImpl>();
		for (ExecutionImpl child : root.getExecutions()) {
			if (child.getActivity() == join && Execution.STATE_INACTIVE_JOIN.equals(child.getState())) {
				joined.add(child);
			}
		}
		int multiplicity = join.getMultiplicity() > 0 ? join.getMultiplicity() : join.getIncomingTransitions().size();
		if (joined.size() < multiplicity) {
			return;
		}
		for (ExecutionImpl child : joined) {
			child.end();
		}
		ExecutionImpl outgoing = root;
		if (root.getExecutions().isEmpty()) {
			root.setState(Execution.STATE_ACTIVE_ROOT);
		} else {
			outgoing = root.createExecution(join);
		}
		outgoing.setActivity(join);
		outgoing.take((String) null);
	}

	/** a signal skips the tasks of the execution and takes the named transition */
	public void signal(ActivityExecution execution, String signalName, Map<String, ?> parameters) throws Exception {
		ExecutionImpl exec = (ExecutionImpl) execution;
		exec.getEngine().deleteTasks(exec);
		exec.take(signalName);
	}
}
