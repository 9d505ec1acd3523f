/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.api.activity.ActivityBehaviour;
import org.jbpm.api.model.Activity;

/**
 * One node of a process. Its behaviour is set by the jPDL parser; className is the handler class
 * of a task (assignment-handler), decision (handler) or custom activity, multiplicity that of a join.
 */
public class ActivityImpl extends CompositeElementImpl implements Activity {

	private final String name;
	private final String type;
	private ActivityBehaviour activityBehaviour;
	private String className;
	private int multiplicity;
	private final ArrayList<TransitionImpl> outgoingTransitions = new ArrayList<TransitionImpl>();
	final ArrayList<TransitionImpl> incomingTransitions = new ArrayList<TransitionImpl>();

	ActivityImpl(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public ActivityBehaviour getActivityBehaviour() {
		return activityBehaviour;
	}

	public void setActivityBehaviour(ActivityBehaviour activityBehaviour) {
		this.activityBehaviour = activityBehaviour;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getMultiplicity() {
		return multiplicity;
	}

	public void setMultiplicity(int multiplicity) {
		this.multiplicity = multiplicity;
	}

	/** a java.util.ArrayList of TransitionImpl */
	@SuppressWarnings("rawtypes")
	public List getIncomingTransitions() {
		return incomingTransitions;
	}

	/** a java.util.ArrayList of TransitionImpl */
	@SuppressWarnings("rawtypes")
	public List getOutgoingTransitions() {
		return outgoingTransitions;
	}

	/** the outgoing transition of that name; for a null name the first (default) one */
	public TransitionImpl findOutgoingTransition(String transitionName) {
		for (TransitionImpl transition : outgoingTransitions) {
			if (transitionName == null || transitionName.equals(transition.getName())) {
				return transition;
			}
		}
		return null;
	}

	/** a new transition from this activity, not yet among its outgoing ones (see addOutgoingTransition) */
	public TransitionImpl createOutgoingTransition() {
		TransitionImpl transition = new TransitionImpl();
		transition.source = this;
		return transition;
	}

	public TransitionImpl addOutgoingTransition(TransitionImpl transition) {
		transition.source = this;
		outgoingTransitions.add(transition);
		return transition;
	}

	/** removes the transition from this activity and from its destination incoming ones */
	public boolean removeOutgoingTransition(TransitionImpl transition) {
		if (transition.getDestination() != null) {
			transition.getDestination().incomingTransitions.remove(transition);
		}
		return outgoingTransitions.remove(transition);
	}

	public String toString() {
		return type + "(" + name + ")";
	}
}
