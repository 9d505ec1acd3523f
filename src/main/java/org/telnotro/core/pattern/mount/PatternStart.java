/*
 * Mount whose start hook does nothing when it is invoked.
 */
package org.telnotro.core.pattern.mount;

import org.telnotro.core.base.BaseMount;

public class PatternStart extends BaseMount {
	
	@Override
	public void start() {
		
	}
}
