package org.telnotro.core.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.SpringContext;

/**
 * Cloud mode (sp.provider names HSFProvider, wdk_cloud.properties): the scan registers the HSF
 * provider and consumer beans, and a call reaches the target through the HSF stand-in.
 */
public class CloudServiceTest {

	@Test
	public void serviceCallGoesThroughHsf() {
		System.setProperty("wdk.type", "wdk_cloud");
		WDK.startup();
		assertTrue(WDK.isCloud());

		EchoService service = (EchoService) SpringContext.getBean("test.echo");
		assertTrue(Proxy.isProxyClass(service.getClass()));
		ServiceResultBean srb = service.echo(new ServiceContext("c1"), "cloud");
		assertEquals("cloud", srb.getJSON("result").getString("text"));
		assertEquals("c1", srb.getJSON("result").getString("traceid"));
	}
}
