/*
 * Records the task id from each onOverdue call in one static list that all instances share, so a
 * test can read it afterward.
 */
package org.telnotro.module.wf;

import java.util.ArrayList;
import java.util.List;

import org.telnotro.module.wf.source.engine.core.extend.IHandler;
import org.telnotro.module.wf.source.engine.core.monitor.WFOverdueBean;

/** The test process's IHandler (leave.wf "handler"): records the overdue calls. */
public class WFTestHandler extends IHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids build up in call order, duplicates included; nothing in this class clears the list.
	 */
	public static final List<String> overdue = new ArrayList<String>();

	@Override
	public void onOverdue(WFOverdueBean wfob) {
		overdue.add(wfob.getTaskid());
	}
}
