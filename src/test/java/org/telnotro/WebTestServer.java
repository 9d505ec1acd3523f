package org.telnotro;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The real web app (src/main/webapp, its web.xml) in an embedded Jetty on a free port, and the HTTP
 * requests the web tests send to it. One server per test class (Surefire forks one JVM per class).
 */
public class WebTestServer {

	private static Server server;
	/** http://localhost:port of the started server */
	public static String base;

	/** Starts the web app with the settings wdk.type names, with JSP support when jsp. */
	public static void start(String type, boolean jsp) throws Exception {
		System.setProperty("wdk.type", type);
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		if (jsp) {
			webapp.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
		}
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void stop() throws Exception {
		server.stop();
	}

	/** base + path, posting body as a form when given */
	public static HttpURLConnection open(String path, String body) throws Exception {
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

	/** GET /wdk?action=wdk.pub&method=M&query, with the session cookie when given */
	public static HttpURLConnection call(String method, String query, String cookie) throws Exception {
		HttpURLConnection conn = open("/wdk?action=wdk.pub&method=" + method + (query == null ? "" : "&" + query), null);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/** multipart/form-data POST of one file to wdk.pub's method */
	public static HttpURLConnection upload(String method, String query, String cookie, String name, byte[] data)
			throws Exception {
		HttpURLConnection conn = call(method, query, cookie);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		return conn;
	}

	/** admin's login through wdk.pub: the session cookie */
	public static String login() throws Exception {
		HttpURLConnection conn = call("login", "loginname=admin&password=admin", null);
		assertEquals("1", json(conn).getString("code"));
		return conn.getHeaderField("Set-Cookie").replaceAll(";.*", "");
	}

	public static byte[] bytes(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	public static String text(HttpURLConnection conn) throws Exception {
		return new String(bytes(conn), StandardCharsets.UTF_8);
	}

	public static JSONObject json(HttpURLConnection conn) throws Exception {
		return JSONObject.fromObject(text(conn));
	}

	public static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
