/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api;

public interface RepositoryService {
	NewDeployment createDeployment();

	ProcessDefinitionQuery createProcessDefinitionQuery();

	/** fails while the deployment still has process instances */
	void deleteDeployment(String deploymentId);

	/** also removes the process instances and history of the deployment */
	void deleteDeploymentCascade(String deploymentId);
}
