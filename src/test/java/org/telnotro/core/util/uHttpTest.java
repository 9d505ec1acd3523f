/*
 * Checks uHttp's GET and POST helpers against a real HTTP server on the loopback address, and
 * checks its signature helper. Before each test a JDK HttpServer starts on a free port with one
 * /echo handler, and after each test it is stopped, so every test gets a fresh server. The handler
 * replies with the request method, the X-Test header and the body, joined by colons, and picks the
 * status from the path.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class uHttpTest {

	private HttpServer server;
	private int port;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, and the real one can only be read back after
		// start().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			// getFirst gives null when the header is absent, and string concatenation turns that
			// into "null", which is what the header-less assertions expect.
			String reply = ex.getRequestMethod() + ":" + ex.getRequestHeaders().getFirst("X-Test") + ":"
					+ new String(body, StandardCharsets.US_ASCII);
			byte[] out = reply.getBytes(StandardCharsets.US_ASCII);
			String path = ex.getRequestURI().getPath();
			// Contexts match by path prefix, so /echo also catches /echo/missing and
			// /echo/created; those get 404 and 201, and any other path gets 200.
			ex.sendResponseHeaders("/echo/missing".equals(path) ? 404 : "/echo/created".equals(path) ? 201 : 200, out.length);
			// Closing the response body stream completes the exchange.
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		port = server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getAndPostReturnTheBody() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Test", "h1");
		// The path is passed without a leading slash here and with one below, and both must reach
		// /echo.
		assertEquals("GET:h1:", uHttp.invokeHttpGetRequest("127.0.0.1", port, "echo", headers));
		assertEquals("POST:null:a=1&b=2", uHttp.invokeHttpPostRequest("127.0.0.1", port, "a=1&b=2", "/echo", null));
	}

	@Test
	public void errorStatusBodyIsReturned() {
		// The body of a 404 reply is still returned as the result.
		assertEquals("GET:null:", uHttp.invokeHttpGetRequest("127.0.0.1", port, "/echo/missing", null));
	}

	@Test
	public void createdStatusBodyIsReturned() {
		assertEquals("POST:null:a=1", uHttp.invokeHttpPostRequest("127.0.0.1", port, "a=1", "/echo/created", null));
	}

	/** HMAC-SHA1 reference value for key "key" (RFC 2104 example), Base64 encoded. */
	@Test
	public void signatureIsBase64HmacSha1() {
		assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", uHttp.signature("The quick brown fox jumps over the lazy dog", "key"));
	}
}
