/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.jpdl.internal.activity;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.api.Execution;
import org.jbpm.api.activity.ActivityExecution;
import org.jbpm.pvm.internal.model.ActivityImpl;
import org.jbpm.pvm.internal.model.ExecutionImpl;
import org.jbpm.pvm.internal.model.TransitionImpl;

/**
 * The jPDL fork: the process instance (or, for a concurrent execution, its parent) becomes an
 * inactive concurrent root with one new concurrent child per outgoing transition, each taking its
 * transition; an arriving concurrent execution ends.
 */
public class ForkActivity extends JpdlActivity {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public void execute(ActivityExecution execution) throws Exception {
		ExecutionImpl exec = (ExecutionImpl) execution;
		ActivityImpl fork = exec.getActivity();
		ExecutionImpl root = exec.getParent() == null ? exec : exec.getParent();
		List<TransitionImpl> transitions = new ArrayList<TransitionImpl>(fork.getOutgoingTransitions());
		List<ExecutionImpl> children = new ArrayList<ExecutionImpl>();
		for (int i = 0; i < transitions.size(); i++) {
			children.add(root.createExecution(fork));
		}
		root.setActivity(fork);
		root.setState(Execution.STATE_INACTIVE_CONCURRENT_ROOT);
		if (exec != root) {
			exec.end();
		}
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).isActive()) {
				children.get(i).take(transitions.get(i));
			}
		}
	}
}
