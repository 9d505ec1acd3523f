/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.processengine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import org.hibernate.SQLQuery;
import org.hibernate.impl.SessionFactoryImpl;
import org.jbpm.api.Execution;
import org.jbpm.api.ExecutionService;
import org.jbpm.api.HistoryService;
import org.jbpm.api.JbpmException;
import org.jbpm.api.NewDeployment;
import org.jbpm.api.ProcessDefinition;
import org.jbpm.api.ProcessDefinitionQuery;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.ProcessInstanceQuery;
import org.jbpm.api.RepositoryService;
import org.jbpm.api.TaskQuery;
import org.jbpm.api.TaskService;
import org.jbpm.api.history.HistoryProcessInstance;
import org.jbpm.api.history.HistoryProcessInstanceQuery;
import org.jbpm.api.task.Task;
import org.jbpm.jpdl.internal.xml.JpdlParser;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
import org.jbpm.pvm.internal.hibernate.DbSessionImpl;
import org.jbpm.pvm.internal.history.HistoryProcessInstanceImpl;
import org.jbpm.pvm.internal.model.ExecutionImpl;
import org.jbpm.pvm.internal.model.ProcessDefinitionImpl;
import org.jbpm.pvm.internal.task.TaskImpl;

/**
 * The engine: one object is the ProcessEngine and its repository, execution, task and history
 * services. Deployed definitions, process instances, tasks and history live in memory for one
 * run. Table JBPM4_TASK (DBID_, SUPERTASK_) mirrors the live tasks for readers by SQL, through the
 * data source of the session factory; init() empties it, as its rows are from an earlier run.
 * Ids come from one counter that starts at the start time in milliseconds, so a task id of this
 * run never equals one that rows kept from an earlier run refer to.
 */
public class ProcessEngineImpl implements ProcessEngine, RepositoryService, ExecutionService, TaskService, HistoryService {

	private SessionFactoryImpl sessionFactory;
	private final AtomicLong dbid = new AtomicLong(System.currentTimeMillis());
	private final DbSessionImpl dbSession = new DbSessionImpl(this);
	private final Map<String, ProcessDefinitionImpl> definitions = new LinkedHashMap<String, ProcessDefinitionImpl>();
	private final Map<String, ExecutionImpl> instances = new LinkedHashMap<String, ExecutionImpl>();
	private final Map<String, TaskImpl> tasks = new LinkedHashMap<String, TaskImpl>();
	private final Map<String, HistoryProcessInstanceImpl> history = new LinkedHashMap<String, HistoryProcessInstanceImpl>();

	public SessionFactoryImpl getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactoryImpl sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/** makes the environment of this engine the current one and empties JBPM4_TASK */
	public void init() {
		EnvironmentImpl.setCurrent(new EnvironmentImpl(this));
		update("delete from JBPM4_TASK");
	}

	public long nextDbid() {
		return dbid.incrementAndGet();
	}

	/** this engine as a service of that type, or its DbSession, or null */
	public <T> T get(Class<T> type) {
		if (type.isInstance(this)) {
			return type.cast(this);
		}
		return type.isInstance(dbSession) ? type.cast(dbSession) : null;
	}

	public static Object instantiate(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new JbpmException("cannot instantiate " + className + ": " + e, e);
		}
	}

	public RepositoryService getRepositoryService() {
		return this;
	}

	public ExecutionService getExecutionService() {
		return this;
	}

	public TaskService getTaskService() {
		return this;
	}

	public HistoryService getHistoryService() {
		return this;
	}

	// ---- repository

	public NewDeployment createDeployment() {
		final List<File> files = new ArrayList<File>();
		return new NewDeployment() {
			public NewDeployment addResourceFromFile(File file) {
				if (!file.isFile()) {
					throw new JbpmException("no file " + file);
				}
				files.add(file);
				return this;
			}

			public String deploy() {
				return ProcessEngineImpl.this.deploy(files);
			}
		};
	}

	/** each *.jpdl.xml file gives a definition, version 1 + the highest deployed under its key */
	synchronized String deploy(List<File> files) {
		String deploymentId = Long.toString(nextDbid());
		List<ProcessDefinitionImpl> parsed = new ArrayList<ProcessDefinitionImpl>();
		for (File file : files) {
			if (file.getName().endsWith(".jpdl.xml")) {
				parsed.add(JpdlParser.parse(file));
			}
		}
		for (ProcessDefinitionImpl pd : parsed) {
			int version = 0;
			for (ProcessDefinitionImpl deployed : definitions.values()) {
				if (deployed.getKey().equals(pd.getKey())) {
					version = Math.max(version, deployed.getVersion());
				}
			}
			pd.setVersion(version + 1);
			pd.setDeploymentId(deploymentId);
			definitions.put(pd.getId(), pd);
		}
		return deploymentId;
	}

	public ProcessDefinitionQuery createProcessDefinitionQuery() {
		return new DefinitionQuery();
	}

	public synchronized void deleteDeployment(String deploymentId) {
		removeDeployment(deploymentId, false);
	}

	public synchronized void deleteDeploymentCascade(String deploymentId) {
		removeDeployment(deploymentId, true);
	}

	private void removeDeployment(String deploymentId, boolean cascade) {
		List<ExecutionImpl> running = new ArrayList<ExecutionImpl>();
		for (ExecutionImpl pi : instances.values()) {
			if (deploymentId.equals(pi.getProcessDefinition().getDeploymentId())) {
				running.add(pi);
			}
		}
		if (!cascade && !running.isEmpty()) {
			throw new JbpmException("cannot delete deployment " + deploymentId + ": it has process instances");
		}
		for (ExecutionImpl pi : running) {
			delete(pi, true);
		}
		for (Iterator<ProcessDefinitionImpl> it = definitions.values().iterator(); it.hasNext();) {
			ProcessDefinitionImpl pd = it.next();
			if (deploymentId.equals(pd.getDeploymentId())) {
				it.remove();
				for (Iterator<HistoryProcessInstanceImpl> h = history.values().iterator(); cascade && h.hasNext();) {
					if (h.next().getProcessInstance().getProcessDefinition() == pd) {
						h.remove();
					}
				}
			}
		}
	}

	// ---- executions

	public synchronized ProcessInstance startProcessInstanceById(String processDefinitionId, String key) {
		ProcessDefinitionImpl pd = definitions.get(processDefinitionId);
		if (pd == null) {
			throw new JbpmException("no process definition " + processDefinitionId);
		}
		if (key == null) {
			key = Long.toString(nextDbid());
		}
		ExecutionImpl pi = new ExecutionImpl(this, pd, pd.getKey() + "." + key, key);
		instances.put(pi.getId(), pi);
		history.put(pi.getId(), new HistoryProcessInstanceImpl(pi));
		pi.start();
		return pi;
	}

	public ProcessInstanceQuery createProcessInstanceQuery() {
		return new InstanceQuery();
	}

	public synchronized ProcessInstance findProcessInstanceById(String processInstanceId) {
		return instances.get(processInstanceId);
	}

	public synchronized Execution findExecutionById(String executionId) {
		for (ExecutionImpl pi : instances.values()) {
			ExecutionImpl found = pi.findExecution(executionId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public ProcessInstance signalExecutionById(String executionId) {
		return signalExecutionById(executionId, null);
	}

	public synchronized ProcessInstance signalExecutionById(String executionId, String signalName) {
		ExecutionImpl execution = (ExecutionImpl) findExecutionById(executionId);
		if (execution == null) {
			throw new JbpmException("no execution " + executionId);
		}
		execution.signal(signalName);
		return execution.getProcessInstance();
	}

	public synchronized void deleteProcessInstance(String processInstanceId) {
		delete(instance(processInstanceId), false);
	}

	public synchronized void deleteProcessInstanceCascade(String processInstanceId) {
		delete(instance(processInstanceId), true);
	}

	private ExecutionImpl instance(String processInstanceId) {
		ExecutionImpl pi = instances.get(processInstanceId);
		if (pi == null) {
			throw new JbpmException("no process instance " + processInstanceId);
		}
		return pi;
	}

	/** deletes a process instance (ExecutionImpl) or a task (TaskImpl) */
	public synchronized void delete(Object entity) {
		if (entity instanceof TaskImpl) {
			removeTask((TaskImpl) entity);
		} else {
			delete((ExecutionImpl) entity, false);
		}
	}

	/**
	 * Removes this very instance object, also when a newer instance has taken its id, with its
	 * executions and tasks; its history says "deleted", or goes too.
	 */
	private void delete(ExecutionImpl pi, boolean withHistory) {
		for (ExecutionImpl child : new ArrayList<ExecutionImpl>(pi.getExecutions())) {
			child.end();
		}
		deleteTasks(pi);
		pi.setState(Execution.STATE_ENDED);
		instances.remove(pi.getId(), pi);
		HistoryProcessInstanceImpl h = history.get(pi.getId());
		if (h != null && h.getProcessInstance() == pi) {
			if (withHistory) {
				history.remove(pi.getId());
			} else {
				h.end("deleted");
			}
		}
	}

	/** an instance that reached its end leaves the live ones; its history says "ended" */
	public synchronized void ended(ExecutionImpl pi) {
		instances.remove(pi.getId(), pi);
		HistoryProcessInstanceImpl h = history.get(pi.getId());
		if (h != null && h.getProcessInstance() == pi) {
			h.end(Execution.STATE_ENDED);
		}
	}

	// ---- tasks

	/** a new stored task in the activity of the execution */
	public synchronized TaskImpl createTask(ExecutionImpl execution) {
		TaskImpl task = new TaskImpl(this, nextDbid(), execution, null);
		saveTask(task);
		return task;
	}

	public synchronized void saveTask(TaskImpl task) {
		tasks.put(task.getId(), task);
		if (task.getSuperTask() != null) {
			task.getSuperTask().getSubTasks().add(task);
		}
		Long superTaskDbid = task.getSuperTaskDbid();
		update("insert into JBPM4_TASK (DBID_, SUPERTASK_) values (?, ?)", task.getId(),
				superTaskDbid == null ? null : superTaskDbid.toString());
	}

	/** removes the task and its subtasks, and detaches it from its parent */
	public synchronized void removeTask(TaskImpl task) {
		for (TaskImpl subTask : new ArrayList<TaskImpl>(task.getSubTasks())) {
			removeTask(subTask);
		}
		if (task.getSuperTask() != null) {
			task.getSuperTask().getSubTasks().remove(task);
		}
		if (tasks.remove(task.getId()) != null) {
			update("delete from JBPM4_TASK where DBID_ = ?", task.getId());
		}
	}

	/** removes the tasks of the execution and of the executions below it */
	public synchronized void deleteTasks(ExecutionImpl execution) {
		for (TaskImpl task : new ArrayList<TaskImpl>(tasks.values())) {
			if (task.getExecution() != null && task.getExecution().isWithin(execution)) {
				removeTask(task);
			}
		}
	}

	public synchronized Task getTask(String taskId) {
		return taskId == null ? null : tasks.get(taskId);
	}

	public TaskQuery createTaskQuery() {
		return new TaskQueryImpl();
	}

	/**
	 * Removes the task with its subtasks; the execution of an activity task then goes on by its
	 * default transition. A subtask its parent has already removed (and so deleted) is done.
	 */
	public synchronized void completeTask(String taskId) {
		TaskImpl task = tasks.get(taskId);
		if (task == null) {
			return;
		}
		ExecutionImpl execution = task.getExecution();
		if (execution != null) {
			execution.checkActive();
		}
		removeTask(task);
		if (execution != null) {
			execution.signal(null);
		}
	}

	public synchronized void deleteTask(String taskId) {
		TaskImpl task = tasks.get(taskId);
		if (task == null) {
			throw new JbpmException("no task " + taskId);
		}
		removeTask(task);
	}

	public void deleteTaskCascade(String taskId) {
		deleteTask(taskId);
	}

	// ---- history

	public HistoryProcessInstanceQuery createHistoryProcessInstanceQuery() {
		return new HistoryQuery();
	}

	// ---- JBPM4_TASK

	private void update(String sql, String... params) {
		SQLQuery query = sessionFactory.openSession().createSQLQuery(sql);
		for (int i = 0; i < params.length; i++) {
			query.setString(i, params[i]);
		}
		query.executeUpdate();
	}

	// ---- queries: filters over a snapshot of the live objects; lists are ArrayLists

	private abstract class Query<T> {
		final List<Predicate<T>> filters = new ArrayList<Predicate<T>>();

		abstract Collection<? extends T> all();

		ArrayList<T> run() {
			synchronized (ProcessEngineImpl.this) {
				ArrayList<T> result = new ArrayList<T>();
				for (T o : all()) {
					if (filters.stream().allMatch(f -> f.test(o))) {
						result.add(o);
					}
				}
				return result;
			}
		}

		T unique() {
			ArrayList<T> result = run();
			if (result.size() > 1) {
				throw new JbpmException("result not unique: " + result.size());
			}
			return result.isEmpty() ? null : result.get(0);
		}
	}

	private class DefinitionQuery extends Query<ProcessDefinition> implements ProcessDefinitionQuery {
		Collection<ProcessDefinitionImpl> all() {
			return definitions.values();
		}

		public ProcessDefinitionQuery deploymentId(String deploymentId) {
			filters.add(pd -> deploymentId.equals(pd.getDeploymentId()));
			return this;
		}

		public ProcessDefinitionQuery processDefinitionId(String processDefinitionId) {
			filters.add(pd -> processDefinitionId.equals(pd.getId()));
			return this;
		}

		public long count() {
			return run().size();
		}

		public List<ProcessDefinition> list() {
			return run();
		}

		public ProcessDefinition uniqueResult() {
			return unique();
		}
	}

	private class InstanceQuery extends Query<ProcessInstance> implements ProcessInstanceQuery {
		Collection<ExecutionImpl> all() {
			return instances.values();
		}

		public ProcessInstanceQuery processDefinitionId(String processDefinitionId) {
			filters.add(pi -> processDefinitionId.equals(pi.getProcessDefinitionId()));
			return this;
		}

		public ProcessInstanceQuery processInstanceId(String processInstanceId) {
			filters.add(pi -> processInstanceId.equals(pi.getId()));
			return this;
		}

		public List<ProcessInstance> list() {
			return run();
		}

		public ProcessInstance uniqueResult() {
			return unique();
		}
	}

	private class TaskQueryImpl extends Query<Task> implements TaskQuery {
		private boolean newestFirst;

		Collection<TaskImpl> all() {
			return tasks.values();
		}

		public TaskQuery assignee(String userId) {
			filters.add(t -> userId.equals(t.getAssignee()));
			return this;
		}

		public TaskQuery candidate(String userId) {
			filters.add(t -> t.getAssignee() == null && ((TaskImpl) t).isCandidate(userId));
			return this;
		}

		public TaskQuery processInstanceId(String processInstanceId) {
			filters.add(t -> ((TaskImpl) t).getProcessInstance() != null
					&& processInstanceId.equals(((TaskImpl) t).getProcessInstance().getId()));
			return this;
		}

		public TaskQuery activityName(String activityName) {
			filters.add(t -> activityName.equals(t.getActivityName()));
			return this;
		}

		/** newest first: ids grow with the create time */
		public TaskQuery orderDesc(String property) {
			newestFirst = true;
			return this;
		}

		public List<Task> list() {
			ArrayList<Task> result = run();
			if (newestFirst) {
				result.sort((a, b) -> Long.compare(((TaskImpl) b).getDbid(), ((TaskImpl) a).getDbid()));
			}
			return result;
		}

		public Task uniqueResult() {
			return unique();
		}
	}

	private class HistoryQuery extends Query<HistoryProcessInstance> implements HistoryProcessInstanceQuery {
		Collection<HistoryProcessInstanceImpl> all() {
			return history.values();
		}

		public HistoryProcessInstanceQuery processInstanceId(String processInstanceId) {
			filters.add(h -> processInstanceId.equals(h.getProcessInstanceId()));
			return this;
		}

		public HistoryProcessInstance uniqueResult() {
			return unique();
		}
	}
}
