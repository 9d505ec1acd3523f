/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api;

import java.util.List;

public interface ProcessDefinitionQuery {
	ProcessDefinitionQuery deploymentId(String deploymentId);

	ProcessDefinitionQuery processDefinitionId(String processDefinitionId);

	long count();

	List<ProcessDefinition> list();

	ProcessDefinition uniqueResult();
}
