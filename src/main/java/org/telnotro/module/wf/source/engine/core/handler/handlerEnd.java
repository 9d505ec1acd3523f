/*
 * Runs when a process ends: it loads the workflow bean, lets the handler's beforeProcessEnd hook
 * decide, then moves the instance to history. afterProcessEnd runs only if both steps succeed;
 * otherwise WFError.beforeProcessEnd is called, so a refused hook and a failed move are reported
 * the same way.
 */
package org.telnotro.module.wf.source.engine.core.handler;

import java.io.Serializable;

import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;
import org.jbpm.pvm.internal.env.EnvironmentImpl;
import org.telnotro.WDK;
import org.telnotro.module.wf.mount.WFError;
import org.telnotro.module.wf.mount.WFStart;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;

public class handlerEnd implements EventListener, Serializable, Cloneable{


	private static final long serialVersionUID = 4279913912236314113L;

	@Override
	public void notify(EventListenerExecution execution) throws Exception {
		EnvironmentImpl.getCurrent();

		String piid = execution.getProcessInstance().getId();

		WFBean wb= WFEngine.wb_queryByPiid(piid);
		
		// Plain current time, without the DateAdd shift the other handlers apply.
		String operdt = WDK.getDateTime();
		
		boolean isSuccess = wb.getHandler().beforeProcessEnd(wb);
		if (isSuccess){
			
			isSuccess=WFStart.handler_wfframe.moveToHistory(wb, operdt);
		}
		
		if (isSuccess) {
			wb.getHandler().afterProcessEnd(wb);
		}

		if (!isSuccess) {
			WFError.beforeProcessEnd();
		}

	}

}
