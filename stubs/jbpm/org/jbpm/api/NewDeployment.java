/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api;

import java.io.File;

public interface NewDeployment {
	NewDeployment addResourceFromFile(File file);

	/** parses the *.jpdl.xml resources and returns the deployment id */
	String deploy();
}
