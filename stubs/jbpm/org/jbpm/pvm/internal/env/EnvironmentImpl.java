/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.env;

import org.jbpm.api.JbpmException;
import org.jbpm.pvm.internal.processengine.ProcessEngineImpl;

/**
 * The environment of the engine: hands out its services and its DbSession by type. The engine
 * has one, current on every thread from its start on, so it is found outside commands too.
 */
public class EnvironmentImpl {

	private static volatile EnvironmentImpl current;

	private final ProcessEngineImpl engine;

	public EnvironmentImpl(ProcessEngineImpl engine) {
		this.engine = engine;
	}

	public static EnvironmentImpl getCurrent() {
		return current;
	}

	public static void setCurrent(EnvironmentImpl environment) {
		current = environment;
	}

	public <T> T get(Class<T> type) {
		return engine.get(type);
	}

	public static <T> T getFromCurrent(Class<T> type) {
		return getFromCurrent(type, true);
	}

	/** null, or a JbpmException when required, if there is no environment or nothing of that type */
	public static <T> T getFromCurrent(Class<T> type, boolean required) {
		EnvironmentImpl environment = current;
		T object = environment == null ? null : environment.get(type);
		if (object == null && required) {
			throw new JbpmException("no environment to get " + type.getName());
		}
		return object;
	}
}
