/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api;

import java.util.Set;

public interface Execution {
	String STATE_ACTIVE_ROOT = "active-root";
	String STATE_ACTIVE_CONCURRENT = "active-concurrent";
	String STATE_INACTIVE_CONCURRENT_ROOT = "inactive-concurrent-root";
	String STATE_INACTIVE_JOIN = "inactive-join";
	String STATE_SUSPENDED = "suspended";
	String STATE_ENDED = "ended";

	String getId();

	String getKey();

	Execution getParent();

	String getProcessDefinitionId();

	Execution getProcessInstance();

	boolean isSuspended();

	/** names of the activities in which an active execution of this tree waits */
	Set<String> findActiveActivityNames();

	/** the active execution of this tree in the named activity, or null */
	Execution findActiveExecutionIn(String activityName);
}
