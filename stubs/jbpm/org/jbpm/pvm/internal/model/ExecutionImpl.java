/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.api.JbpmException;
import org.jbpm.api.activity.ActivityBehaviour;
import org.jbpm.api.activity.ActivityExecution;
import org.jbpm.api.activity.ExternalActivityBehaviour;
import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;
import org.jbpm.api.model.OpenProcessInstance;
import org.jbpm.pvm.internal.processengine.ProcessEngineImpl;

/**
 * A process instance (no parent) or one of its concurrent child executions. An execution runs
 * through activities until one makes it wait (task, join, a custom activity that takes no
 * transition); a fork makes the root inactive and gives it one concurrent child per transition.
 */
public class ExecutionImpl extends ScopeInstanceImpl
		implements ActivityExecution, EventListenerExecution, OpenProcessInstance {

	private final ProcessEngineImpl engine;
	private final String id;
	private final String key;
	private final ProcessDefinitionImpl processDefinition;
	private final ExecutionImpl parent;
	private final ExecutionImpl processInstance;
	private ActivityImpl activity;
	private final List<ExecutionImpl> executions = new ArrayList<ExecutionImpl>();
	private final Map<String, Object> variables = new HashMap<String, Object>();
	/** transitions taken so far: tells whether a behaviour left its activity */
	private int moves;

	/** a new process instance, not yet started */
	public ExecutionImpl(ProcessEngineImpl engine, ProcessDefinitionImpl processDefinition, String id, String key) {
		this.engine = engine;
		this.processDefinition = processDefinition;
		this.id = id;
		this.key = key;
		this.parent = null;
		this.processInstance = this;
	}

	private ExecutionImpl(ExecutionImpl parent, ActivityImpl activity) {
		this.engine = parent.engine;
		this.processDefinition = parent.processDefinition;
		this.id = parent.id + "." + engine.nextDbid();
		this.key = null;
		this.parent = parent;
		this.processInstance = parent.processInstance;
		this.activity = activity;
		this.state = STATE_ACTIVE_CONCURRENT;
		parent.executions.add(this);
	}

	/** a new active concurrent child in the given activity */
	public ExecutionImpl createExecution(ActivityImpl activity) {
		return new ExecutionImpl(this, activity);
	}

	/** fires the process start event and runs from the first start activity */
	public void start() {
		fire(processDefinition.getListeners("start"));
		ActivityImpl initial = processDefinition.getInitial();
		if (initial == null) {
			throw new JbpmException("process " + processDefinition.getId() + " has no start activity");
		}
		enter(initial);
	}

	private void enter(ActivityImpl destination) {
		activity = destination;
		fire(destination.getListeners("start"));
		ActivityBehaviour behaviour = destination.getActivityBehaviour();
		int before = moves;
		try {
			behaviour.execute(this);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new JbpmException(destination + " failed: " + e.getMessage(), e);
		}
		// an automatic activity goes on by its default transition
		if (!(behaviour instanceof ExternalActivityBehaviour) && moves == before && isActive()) {
			take((String) null);
		}
	}

	/** leaves the current activity by the named outgoing transition (null: the first one) */
	public void take(String transitionName) {
		TransitionImpl transition = activity == null ? null : activity.findOutgoingTransition(transitionName);
		if (transition == null) {
			throw new JbpmException("there is no transition " + transitionName + " out of " + activity);
		}
		take(transition);
	}

	public void take(TransitionImpl transition) {
		moves++;
		fire(activity.getListeners("end"));
		fire(transition.getListeners());
		enter(transition.getDestination());
	}

	/** hands a signal to the behaviour of the activity this execution waits in */
	public void signal(String signalName) {
		checkActive();
		ActivityBehaviour behaviour = activity.getActivityBehaviour();
		try {
			if (behaviour instanceof ExternalActivityBehaviour) {
				((ExternalActivityBehaviour) behaviour).signal(this, signalName, null);
			} else {
				take(signalName);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new JbpmException(activity + " failed: " + e.getMessage(), e);
		}
	}

	public void checkActive() {
		if (!isActive()) {
			throw new JbpmException("execution " + id + " is not active: " + state);
		}
	}

	public void fire(List<String> listenerClasses) {
		for (String className : new ArrayList<String>(listenerClasses)) {
			try {
				((EventListener) ProcessEngineImpl.instantiate(className)).notify(this);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new JbpmException("listener " + className + " failed: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Ends this execution with its children and tasks. A concurrent one leaves its parent; a
	 * process instance ends as a whole, firing the process end event, and goes to history.
	 */
	public void end() {
		if (STATE_ENDED.equals(state)) {
			return;
		}
		for (ExecutionImpl child : new ArrayList<ExecutionImpl>(executions)) {
			child.end();
		}
		state = STATE_ENDED;
		engine.deleteTasks(this);
		if (parent != null) {
			parent.executions.remove(this);
		} else {
			fire(processDefinition.getListeners("end"));
			engine.ended(this);
		}
	}

	public Set<String> findActiveActivityNames() {
		Set<String> names = new LinkedHashSet<String>();
		addActiveActivityNames(names);
		return names;
	}

	private void addActiveActivityNames(Set<String> names) {
		if (!executions.isEmpty()) {
			for (ExecutionImpl child : executions) {
				child.addActiveActivityNames(names);
			}
		} else if (isActive() && activity != null) {
			names.add(activity.getName());
		}
	}

	public ExecutionImpl findActiveExecutionIn(String activityName) {
		if (executions.isEmpty()) {
			return isActive() && activity != null && activity.getName().equals(activityName) ? this : null;
		}
		for (ExecutionImpl child : executions) {
			ExecutionImpl found = child.findActiveExecutionIn(activityName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** this execution or one below it with that id, or null */
	public ExecutionImpl findExecution(String executionId) {
		if (id.equals(executionId)) {
			return this;
		}
		for (ExecutionImpl child : executions) {
			ExecutionImpl found = child.findExecution(executionId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** whether this is the given execution or lies below it */
	public boolean isWithin(ExecutionImpl execution) {
		return this == execution || (parent != null && parent.isWithin(execution));
	}

	public void createVariable(String key, Object value) {
		variables.put(key, value);
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public ExecutionImpl getParent() {
		return parent;
	}

	public ExecutionImpl getProcessInstance() {
		return processInstance;
	}

	public boolean getIsProcessInstance() {
		return parent == null;
	}

	public ProcessDefinitionImpl getProcessDefinition() {
		return processDefinition;
	}

	public String getProcessDefinitionId() {
		return processDefinition.getId();
	}

	public ActivityImpl getActivity() {
		return activity;
	}

	public void setActivity(ActivityImpl activity) {
		this.activity = activity;
	}

	public String getActivityName() {
		return activity == null ? null : activity.getName();
	}

	/** the live list of concurrent children */
	public Collection<ExecutionImpl> getExecutions() {
		return executions;
	}

	public ProcessEngineImpl getEngine() {
		return engine;
	}

	public String toString() {
		return "execution[" + id + "]";
	}
}
