/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.model;

import org.jbpm.api.ProcessDefinition;

/** A deployed process: its activities, and listeners of the process events start and end. */
public class ProcessDefinitionImpl extends CompositeElementImpl implements ProcessDefinition {

	private String name;
	private String key;
	private int version;
	private String deploymentId;

	public String getId() {
		return key + "-" + version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	/** the first start activity */
	public ActivityImpl getInitial() {
		for (ActivityImpl activity : activities) {
			if ("start".equals(activity.getType())) {
				return activity;
			}
		}
		return null;
	}
}
