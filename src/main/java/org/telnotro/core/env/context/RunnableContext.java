/*
 * Context tagged with type "runnable", holding the caller's trace id as passed.
 */
package org.telnotro.core.env.context;

import org.telnotro.core.env.base.BaseContext;

public class RunnableContext extends BaseContext {
	
	public RunnableContext(String traceid){
		super(); 
		this.type = "runnable";
		this.traceid = traceid;
	}
	
}
