/*
 * Event listener whose notify does nothing, so attaching it to a process event leaves the
 * execution and workflow data untouched.
 */
package org.telnotro.module.wf.source.engine.core.handler;

import java.io.Serializable;

import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;

public class handlerListener implements EventListener, Serializable, Cloneable
{
	private static final long serialVersionUID = 4279913912236314113L;

	@Override
	public void notify(EventListenerExecution execution) throws Exception {

	}
}
