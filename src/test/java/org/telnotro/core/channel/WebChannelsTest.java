/*
 * Starts the web app in embedded Jetty once per class with the wdk_test settings and drives each
 * entry point over real HTTP or SOAP. It covers the /wdk action channel with its filters and error
 * replies, whether parameter values are printed, local Spring service calls, the ws4hsf and
 * WSChannel web services, and the /csb endpoint with its account check. All tests share the one
 * server, and its address is in base.
 */
package org.telnotro.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.telnotro.WebTestServer.base;
import static org.telnotro.WebTestServer.enc;
import static org.telnotro.WebTestServer.json;
import static org.telnotro.WebTestServer.open;
import static org.telnotro.WebTestServer.text;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.rmi.RemoteException;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WebTestServer;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.channel.ws.HttpClient;
import org.telnotro.core.channel.ws.WSClient;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.pattern.EchoService;
import org.telnotro.core.spring.SpringContext;

/**
 * The web app as web.xml joins it, in an embedded Jetty: the HTTP channel, filters, the local
 * service pattern, ws4hsf (Axis) and CSB.
 */
public class WebChannelsTest {

	@BeforeClass
	public static void start() throws Exception {
		// JSP support is off; these tests reach only servlet and service endpoints.
		WebTestServer.start("wdk_test", false);
	}

	@AfterClass
	public static void stop() throws Exception {
		WebTestServer.stop();
	}

	@Test
	public void actionCallAndErrorReply() throws Exception {
		// hello echoes the name parameter, so name=wdk must come back as hello=wdk.
		JSONObject ok = json(open("/wdk?action=test.action&method=hello&name=wdk", null));
		assertEquals("wdk", ok.getString("hello"));

		// A WDKException thrown in an action is turned into a code 0 reply that carries its
		// message as desc.
		JSONObject err = json(open("/wdk?action=test.action&method=fail", null));
		assertEquals("0", err.getString("code"));
		assertEquals("boom", err.getString("desc"));

		// An action name that is not registered also gets a code 0 reply.
		JSONObject unknown = json(open("/wdk?action=no.such.action&method=x", null));
		assertEquals("0", unknown.getString("code"));
	}

	@Test
	public void parameterValuesAreNotPrinted() throws Exception {
		// System.out is captured around a request carrying a password parameter. It is restored in
		// finally, so later tests print normally even if the request throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// text reads the whole reply, so the request has finished before System.out is
			// restored.
			text(open("/wdk?action=test.action&method=hello&name=wdk&password=pw4711", null));
		} finally {
			System.setOut(out);
		}
		assertFalse(printed.toString().contains("pw4711"));
	}

	@Test
	public void onlyWhitelistedFiltersRun() throws Exception {
		HttpURLConnection conn = open("/wdk?action=test.action&method=hello", null);
		// Reading the body completes the request before the headers are checked.
		text(conn);
		assertEquals("ran", conn.getHeaderField("X-test.filter.on"));
		assertNull(conn.getHeaderField("X-test.filter.off"));
	}

	@Test
	public void localServiceCallGetsAContext() {
		EchoService service = (EchoService) SpringContext.getBean("test.echo");
		// With a null context the result still carries a 32-character trace id, so a context is
		// supplied on the way. A given context keeps its own trace id, t1.
		ServiceResultBean srb = service.echo(null, "hi");
		assertEquals("hi", srb.getJSON("result").getString("text"));
		assertEquals(32, srb.getJSON("result").getString("traceid").length());

		srb = service.echo(new ServiceContext("t1"), "again");
		assertEquals("t1", srb.getJSON("result").getString("traceid"));
	}

	@Test
	public void serviceMethodWithoutContext() {
		assertEquals("HI", ((EchoService) SpringContext.getBean("test.echo")).upper("hi"));
	}

	@Test
	public void ws4hsfCallOverHttp() throws Exception {
		// test.echo.echo names the bean test.echo and its method echo; the data element carries
		// the JSON argument.
		ServiceResultBean srb = WSClient.callWS4HSF(base + "/services/ws4hsf?wsdl", "test.echo.echo",
				"<data>{text:'over soap'}</data>");
		assertTrue(srb.isSuccess());
		assertEquals("over soap", srb.getJSON("result").getString("text"));
	}

	@Test
	public void wsChannelRoutesToBaseWsBean() {
		// The expected reply holds the length of the whole instr string, which confirms the CDATA
		// content reached TestWS unchanged.
		String instr = "<wdk><route method=\"test.ws\"/><data>x</data></wdk>";
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:chan=\"http://channel.telnotro.org\"><soapenv:Body><chan:process><chan:instr><![CDATA["
				+ instr + "]]></chan:instr></chan:process></soapenv:Body></soapenv:Envelope>";
		String reply = new HttpClient(soap, base + "/services/WSChannel").send();
		assertTrue(reply, reply.contains("<data>handled " + instr.length() + "</data>"));
	}

	@Test
	public void wsChannelFailureReachesTheClient() throws Exception {
		try {
			// A route to an unknown handler must come back as a SOAP fault, which WSClient raises
			// as RemoteException. A normal return fails the test.
			new WSClient(base + "/services/WSChannel", "http://channel.core.telnotro.org", "process",
					"<wdk><route method=\"no.such.ws\"/><data>x</data></wdk>").send();
			fail("no fault");
		} catch (RemoteException expected) {
		}
	}

	@Test
	public void csbCall() throws Exception {
		String instr = "<wdk><route method=\"test.echo.echo\" account_name=\"admin\" account_pwd=\"admin\"/>"
				+ "<data>{text:'over csb'}</data></wdk>";
		JSONObject reply = json(open("/csb", "instr=" + enc(instr)));
		assertEquals("1", reply.getString("code"));
		assertEquals("over csb", reply.getJSONObject("result").getString("text"));

		// The same request with a wrong account password must be refused with code 0.
		reply = json(open("/csb", "instr=" + enc(instr.replace("account_pwd=\"admin\"", "account_pwd=\"other\""))));
		assertEquals("0", reply.getString("code"));
	}
}
