/*
 * Context tagged with type "job" that carries the trace id it receives.
 */
package org.telnotro.core.env.context;

import org.telnotro.core.env.base.BaseContext;

public class JobContext  extends BaseContext {
	public JobContext(String traceid){
		super(); 
		this.type = "job";
		this.traceid = traceid;
	}
}
