package org.telnotro.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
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

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("wdk.type", "wdk_test");
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection open(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void actionCallAndErrorReply() throws Exception {
		JSONObject ok = JSONObject.fromObject(read(open("/wdk?action=test.action&method=hello&name=wdk", null)));
		assertEquals("wdk", ok.getString("hello"));

		JSONObject err = JSONObject.fromObject(read(open("/wdk?action=test.action&method=fail", null)));
		assertEquals("0", err.getString("code"));
		assertEquals("boom", err.getString("desc"));

		JSONObject unknown = JSONObject.fromObject(read(open("/wdk?action=no.such.action&method=x", null)));
		assertEquals("0", unknown.getString("code"));
	}

	@Test
	public void onlyWhitelistedFiltersRun() throws Exception {
		HttpURLConnection conn = open("/wdk?action=test.action&method=hello", null);
		read(conn);
		assertEquals("ran", conn.getHeaderField("X-test.filter.on"));
		assertNull(conn.getHeaderField("X-test.filter.off"));
	}

	@Test
	public void localServiceCallGetsAContext() {
		EchoService service = (EchoService) SpringContext.getBean("test.echo");
		ServiceResultBean srb = service.echo(null, "hi");
		assertEquals("hi", srb.getJSON("result").getString("text"));
		assertEquals(32, srb.getJSON("result").getString("traceid").length());

		srb = service.echo(new ServiceContext("t1"), "again");
		assertEquals("t1", srb.getJSON("result").getString("traceid"));
	}

	@Test
	public void ws4hsfCallOverHttp() throws Exception {
		ServiceResultBean srb = WSClient.callWS4HSF(base + "/services/ws4hsf?wsdl", "test.echo.echo",
				"<data>{text:'over soap'}</data>");
		assertTrue(srb.isSuccess());
		assertEquals("over soap", srb.getJSON("result").getString("text"));
	}

	@Test
	public void wsChannelRoutesToBaseWsBean() {
		String instr = "<wdk><route method=\"test.ws\"/><data>x</data></wdk>";
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:chan=\"http://channel.telnotro.org\"><soapenv:Body><chan:process><chan:instr><![CDATA["
				+ instr + "]]></chan:instr></chan:process></soapenv:Body></soapenv:Envelope>";
		String reply = new HttpClient(soap, base + "/services/WSChannel").send();
		assertTrue(reply, reply.contains("<data>handled " + instr.length() + "</data>"));
	}

	@Test
	public void csbCall() throws Exception {
		String instr = "<wdk><route method=\"test.echo.echo\"/><data>{text:'over csb'}</data></wdk>";
		JSONObject reply = JSONObject.fromObject(read(open("/csb", "instr=" + URLEncoder.encode(instr, "UTF-8"))));
		assertEquals("1", reply.getString("code"));
		assertEquals("over csb", reply.getJSONObject("result").getString("text"));
	}
}
