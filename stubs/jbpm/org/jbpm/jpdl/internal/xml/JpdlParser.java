/*
 * Stand-in for jBPM 4 (stubs/jbpm), which no registry serves: only the members the wf module calls.
 * The in-memory engine behind it (ProcessEngineImpl) keeps its state for one run.
 */
package org.jbpm.jpdl.internal.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jbpm.api.JbpmException;
import org.jbpm.api.activity.ActivityBehaviour;
import org.jbpm.jpdl.internal.activity.ForkActivity;
import org.jbpm.jpdl.internal.activity.JpdlActivity;
import org.jbpm.pvm.internal.model.ActivityImpl;
import org.jbpm.pvm.internal.model.CompositeElementImpl;
import org.jbpm.pvm.internal.model.ProcessDefinitionImpl;
import org.jbpm.pvm.internal.model.TransitionImpl;
import org.jbpm.pvm.internal.processengine.ProcessEngineImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a jPDL process: start, task (assignment-handler), decision (handler), fork, join
 * (multiplicity), custom (class), end, transition (name, to, event-listener) and
 * on/event-listener at process and activity level. Other elements are passed over.
 */
public class JpdlParser {

	private static final List<String> TYPES = Arrays.asList("start", "task", "decision", "fork", "join", "custom", "end");

	public static ProcessDefinitionImpl parse(File file) {
		Element process;
		try {
			process = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new JbpmException("cannot parse " + file + ": " + e.getMessage(), e);
		}
		ProcessDefinitionImpl pd = new ProcessDefinitionImpl();
		pd.setName(attr(process, "name"));
		if (pd.getName() == null) {
			throw new JbpmException("process in " + file + " has no name");
		}
		String key = attr(process, "key");
		if (key == null) {
			// the name with every character that is no letter or digit made "_"
			StringBuilder sb = new StringBuilder(pd.getName());
			for (int i = 0; i < sb.length(); i++) {
				if (!Character.isLetterOrDigit(sb.charAt(i))) {
					sb.setCharAt(i, '_');
				}
			}
			key = sb.toString();
		}
		pd.setKey(key);
		listeners(pd, process);
		List<Element> elements = new ArrayList<Element>();
		List<ActivityImpl> activities = new ArrayList<ActivityImpl>();
		for (Element e : children(process, null)) {
			String type = tag(e);
			// Elements outside this list, such as state, java or sub-process, are skipped here and
			// give no activity and no error, whereas jBPM 4 itself parses those jPDL activities.
			if (!TYPES.contains(type)) {
				continue;
			}
			ActivityImpl activity = pd.createActivity(attr(e, "name"), type);
			listeners(activity, e);
			ActivityBehaviour behaviour = "fork".equals(type) ? new ForkActivity() : new JpdlActivity();
			if ("task".equals(type) || "decision".equals(type)) {
				for (Element handler : children(e, "task".equals(type) ? "assignment-handler" : "handler")) {
					activity.setClassName(attr(handler, "class"));
				}
			} else if ("custom".equals(type)) {
				activity.setClassName(attr(e, "class"));
				behaviour = (ActivityBehaviour) ProcessEngineImpl.instantiate(activity.getClassName());
			} else if ("join".equals(type) && attr(e, "multiplicity") != null) {
				activity.setMultiplicity(Integer.parseInt(attr(e, "multiplicity")));
			}
			activity.setActivityBehaviour(behaviour);
			elements.add(e);
			activities.add(activity);
		}
		for (int i = 0; i < elements.size(); i++) {
			ActivityImpl activity = activities.get(i);
			for (Element t : children(elements.get(i), "transition")) {
				ActivityImpl destination = pd.getActivity(attr(t, "to"));
				if (destination == null) {
					throw new JbpmException("transition of " + activity + " leads to no activity: " + attr(t, "to"));
				}
				TransitionImpl transition = activity.createOutgoingTransition();
				transition.setName(attr(t, "name"));
				transition.setDestination(destination);
				activity.addOutgoingTransition(transition);
				for (Element listener : children(t, "event-listener")) {
					transition.getListeners().add(attr(listener, "class"));
				}
			}
		}
		return pd;
	}

	private static void listeners(CompositeElementImpl element, Element e) {
		for (Element on : children(e, "on")) {
			for (Element listener : children(on, "event-listener")) {
				element.addListener(attr(on, "event"), attr(listener, "class"));
			}
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(tag(n)))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String tag(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static String attr(Element e, String name) {
		String value = e.getAttribute(name).trim();
		return value.length() == 0 ? null : value;
	}
}
