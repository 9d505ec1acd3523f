/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.api;

public class JbpmException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JbpmException(String msg) {
		super(msg);
	}

	public JbpmException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
