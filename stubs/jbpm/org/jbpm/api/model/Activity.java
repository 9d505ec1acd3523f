/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api.model;

import java.util.List;

public interface Activity {
	String getName();

	/** the jPDL tag: start, task, decision, fork, join, custom, end */
	String getType();

	/** a java.util.ArrayList of Transition */
	@SuppressWarnings("rawtypes")
	List getIncomingTransitions();
}
