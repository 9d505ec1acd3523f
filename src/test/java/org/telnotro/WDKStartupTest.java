package org.telnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.telnotro.core.spring.SpringContext;

/**
 * Start: WDK.startup builds the Spring context, WDKCore.init runs to the end against MariaDB.
 */
public class WDKStartupTest {

	@Test
	public void startupLoadsSysParamFromDatabase() {
		WDK.startup();
		assertNotNull(WDKCore.getSpringContext());
		assertEquals("1.0.0", WDKCore.getSysParam("wdk.version"));
	}

	@Test
	public void scannedBeansArePrototypes() {
		WDK.startup();
		assertNotSame(SpringContext.getBean("test.action"), SpringContext.getBean("test.action"));
	}
}
