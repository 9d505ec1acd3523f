/*
 * Mount class for the print module; its start method does nothing.
 */
package org.telnotro.module.print.mount;

import org.telnotro.core.base.BaseMount;

public class PrintStart extends BaseMount{

	@Override
	public void start() throws Exception {
	}

}
