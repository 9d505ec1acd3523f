/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api;

public interface ExecutionService {
	/** starts the definition; the instance id is the definition key, ".", and the given key */
	ProcessInstance startProcessInstanceById(String processDefinitionId, String processInstanceKey);

	ProcessInstanceQuery createProcessInstanceQuery();

	ProcessInstance findProcessInstanceById(String processInstanceId);

	Execution findExecutionById(String executionId);

	/** takes the default transition out of the activity the execution waits in */
	ProcessInstance signalExecutionById(String executionId);

	/** takes the named transition out of the activity the execution waits in */
	ProcessInstance signalExecutionById(String executionId, String signalName);

	/** removes the instance and its tasks; its history stays */
	void deleteProcessInstance(String processInstanceId);

	/** removes the instance, its tasks and its history */
	void deleteProcessInstanceCascade(String processInstanceId);
}
