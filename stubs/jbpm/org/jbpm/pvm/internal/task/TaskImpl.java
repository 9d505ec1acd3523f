/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.api.task.Assignable;
import org.jbpm.api.task.Participation;
import org.jbpm.api.task.Task;
import org.jbpm.pvm.internal.model.ExecutionImpl;
import org.jbpm.pvm.internal.processengine.ProcessEngineImpl;

/**
 * A live task: a task of an activity (with its execution), or a subtask of another task (no
 * execution). Its id is its numeric dbid; it is mirrored in table JBPM4_TASK while it lives.
 */
public class TaskImpl implements OpenTask, Assignable {

	private final ProcessEngineImpl engine;
	private final long dbid;
	private final String activityName;
	private final ExecutionImpl execution;
	private final TaskImpl superTask;
	private String assignee;
	private final List<TaskImpl> subTasks = new ArrayList<TaskImpl>();
	private final Set<ParticipationImpl> participations = new LinkedHashSet<ParticipationImpl>();

	public TaskImpl(ProcessEngineImpl engine, long dbid, ExecutionImpl execution, TaskImpl superTask) {
		this.engine = engine;
		this.dbid = dbid;
		this.execution = execution;
		this.activityName = execution == null ? null : execution.getActivityName();
		this.superTask = superTask;
	}

	public String getId() {
		return Long.toString(dbid);
	}

	public long getDbid() {
		return dbid;
	}

	public String getActivityName() {
		return activityName;
	}

	public ExecutionImpl getExecution() {
		return execution;
	}

	public String getExecutionId() {
		return execution == null ? null : execution.getId();
	}

	/** null for a subtask */
	public ExecutionImpl getProcessInstance() {
		return execution == null ? null : execution.getProcessInstance();
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String userId) {
		this.assignee = userId;
	}

	public TaskImpl getSuperTask() {
		return superTask;
	}

	/** the dbid of the parent task of a subtask, else null */
	public Long getSuperTaskDbid() {
		return superTask == null ? null : superTask.dbid;
	}

	/** the live list of subtasks */
	public List<TaskImpl> getSubTasks() {
		return subTasks;
	}

	public OpenTask createSubTask() {
		TaskImpl subTask = new TaskImpl(engine, engine.nextDbid(), null, this);
		engine.saveTask(subTask);
		return subTask;
	}

	/** removes a subtask of this task; it is deleted with its own subtasks */
	public void removeSubTask(Task subTask) {
		if (subTask != null && subTasks.contains(subTask)) {
			engine.removeTask((TaskImpl) subTask);
		}
	}

	public void addCandidateUser(String userId) {
		addParticipation(userId, null, Participation.CANDIDATE);
	}

	public Participation addParticipation(String userId, String groupId, String type) {
		ParticipationImpl participation = new ParticipationImpl(userId, groupId, type);
		participations.add(participation);
		return participation;
	}

	/** a copy, so callers may remove participants while they walk it */
	public Set<ParticipationImpl> getAllParticipants() {
		return new LinkedHashSet<ParticipationImpl>(participations);
	}

	public void removeParticipant(ParticipationImpl participation) {
		participations.remove(participation);
	}

	public boolean isCandidate(String userId) {
		for (ParticipationImpl participation : participations) {
			if (Participation.CANDIDATE.equals(participation.getType()) && userId.equals(participation.getUserId())) {
				return true;
			}
		}
		return false;
	}
}
