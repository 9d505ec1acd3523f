/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.api.model.Transition;

/** A transition between two activities, with the listener classes of its take event. */
public class TransitionImpl implements Transition {

	private String name;
	ActivityImpl source;
	private ActivityImpl destination;
	private final List<String> listeners = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ActivityImpl getSource() {
		return source;
	}

	public ActivityImpl getDestination() {
		return destination;
	}

	/** also makes this an incoming transition of the destination */
	public void setDestination(ActivityImpl destination) {
		if (this.destination != null) {
			this.destination.incomingTransitions.remove(this);
		}
		this.destination = destination;
		destination.incomingTransitions.add(this);
	}

	public List<String> getListeners() {
		return listeners;
	}
}
