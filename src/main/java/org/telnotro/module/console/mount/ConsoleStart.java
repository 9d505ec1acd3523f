/*
 * Console module mount whose start hook is overridden with an empty body, so starting it runs no
 * code.
 */
package org.telnotro.module.console.mount;

import org.telnotro.core.base.BaseMount;

public class ConsoleStart extends BaseMount{

	@Override
	public void start() throws Exception {
	}
}
