/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.task;

import org.jbpm.api.task.Participation;

public class ParticipationImpl implements Participation {

	private final String userId;
	private final String groupId;
	private final String type;

	public ParticipationImpl(String userId, String groupId, String type) {
		this.userId = userId;
		this.groupId = groupId;
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getType() {
		return type;
	}
}
