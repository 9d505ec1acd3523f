/*
 * Listener whose notify is empty; nothing is read or changed when it fires, unlike the end, fork
 * and join handlers.
 */
package org.telnotro.module.wf.source.engine.core.handler;

import java.io.Serializable;

import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;

public class handlerStart implements EventListener, Serializable, Cloneable{


	private static final long serialVersionUID = 4279913912236314113L;
	
	@Override
	public void notify(EventListenerExecution execution) throws Exception {

	}

}
