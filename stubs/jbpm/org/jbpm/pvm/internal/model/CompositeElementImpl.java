/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.pvm.internal.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.api.model.Activity;

/** An element holding activities, and event listener classes by event name ("start", "end"). */
public abstract class CompositeElementImpl {

	protected final ArrayList<ActivityImpl> activities = new ArrayList<ActivityImpl>();
	protected final Map<String, List<String>> listeners = new HashMap<String, List<String>>();

	public ActivityImpl createActivity(String name, String type) {
		ActivityImpl activity = new ActivityImpl(name, type);
		activities.add(activity);
		return activity;
	}

	/** the activity of that name among these activities and theirs, or null */
	public ActivityImpl findActivity(String name) {
		for (ActivityImpl activity : activities) {
			ActivityImpl found = name != null && name.equals(activity.getName()) ? activity : activity.findActivity(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** the direct activity of that name, or null */
	public ActivityImpl getActivity(String name) {
		for (ActivityImpl activity : activities) {
			if (name != null && name.equals(activity.getName())) {
				return activity;
			}
		}
		return null;
	}

	/** a java.util.ArrayList */
	public List<? extends Activity> getActivities() {
		return activities;
	}

	public void addListener(String event, String className) {
		List<String> list = listeners.get(event);
		if (list == null) {
			listeners.put(event, list = new ArrayList<String>());
		}
		list.add(className);
	}

	public List<String> getListeners(String event) {
		List<String> list = listeners.get(event);
		return list == null ? new ArrayList<String>() : list;
	}
}
