/*
 * Drives HttpRequestSync and the HttpRequest parsing helpers against a real JDK HttpServer on
 * loopback. The server echoes the request's method, raw query, body and Cookie header as JSON, so
 * each test reads back what was actually sent. /login adds a cookie, /missing answers 404 and
 * /text answers with text that is not JSON. The server is started fresh before each test and
 * stopped after it.
 */
package jp.co.lorneto.crossborder.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import jp.co.lorneto.eof.AppTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HttpRequestSyncTest {

	private HttpServer server;
	private String base;

	/** Answers with the request's method, query, body and Cookie header as JSON (/text: plain text); /login sets a cookie. */
	@Before
	public void startServer() throws IOException {
		// Port 0 makes the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				String body = new String(in.readAllBytes(), "UTF-8");
				if (exchange.getRequestURI().getPath().equals("/missing")) {
					// A length of -1 sends the 404 with no body.
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				if (exchange.getRequestURI().getPath().equals("/login")) {
					exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
				}
				exchange.getResponseHeaders().add("X-Game", "1");
				HashMap<String, String> seen = new HashMap<String, String>();
				seen.put("method", exchange.getRequestMethod());
				// String.valueOf turns an absent query or Cookie header into the text "null",
				// which the cookie check relies on.
				seen.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
				seen.put("body", body);
				seen.put("cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
				String json = new JSONObject(seen).toString();
				byte[] answer = (exchange.getRequestURI().getPath().equals("/text") ? "not json" : json).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static HashMap<String, String> params() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A value with a space and an ampersand checks that encoding on send and decoding in
		// getQueryMap give the same string back.
		params.put("user", "a b&c");
		params.put("id", "7");
		return params;
	}

	@Test
	public void getSendsParametersAsQueryAndNon200Fails() throws Exception {
		HttpRequestSync request = new HttpRequestSync();
		assertTrue(request.execute(base + "/get", params(), HttpRequest.method_get));
		JSONObject answer = request.getResponseJSON();
		assertEquals("GET", answer.getString("method"));
		HashMap<String, String> query = HttpRequest.getQueryMap(answer.getString("query"));
		assertEquals("a b&c", query.get("user"));
		assertEquals("7", query.get("id"));

		// Any non-200 answer makes execute return false, both with an explicit GET and with the
		// default method.
		assertFalse(new HttpRequestSync().execute(base + "/missing", params(), HttpRequest.method_get));
		assertFalse(new HttpRequestSync().execute(base + "/missing", params()));
	}

	@Test
	public void postKeepsCookiesAndReadsStatusHeadersAndJson() throws Exception {
		HttpRequestSync request = new HttpRequestSync();
		// The two-argument execute sends the parameters as a POST body, as the echoed method and
		// body show.
		assertTrue(request.execute(base + "/login", params()));
		assertEquals(200, request.getStatusCode());
		assertEquals("1", request.parseHeaders("X-Game").get("X-Game"));
		// parseHeaders returns null as a whole when any named header is missing.
		assertNull(request.parseHeaders("X-Game", "X-Absent"));
		JSONObject answer = request.getResponseJSON();
		assertEquals("POST", answer.getString("method"));
		assertEquals(params(), HttpRequest.getQueryMap(answer.getString("body")));
		assertEquals("null", answer.getString("cookie"));

		HttpRequestSync next = new HttpRequestSync();
		// The cookie from /login's Set-Cookie is copied to a new request; the server sees only
		// "sid=abc", without the Path attribute.
		next.setCookie(request.getCookie());
		assertTrue(next.execute(base + "/next"));
		assertEquals("sid=abc", next.getResponseJSON().getString("cookie"));

		HttpRequestSync text = new HttpRequestSync();
		assertTrue(text.execute(base + "/text"));
		// A body that is not JSON gives null, and asking again still gives null.
		assertNull(text.getResponseJSON());
		assertNull(text.getResponseJSON());
	}

	@Test
	public void queryStringsParse() {
		// Cases: %20 decodes to a space, "c=" gives an empty value, and "k=a=b" keeps only "a". A
		// malformed escape such as "100%" makes the whole map null, and parseRequestParams is null
		// when any requested key is missing.
		HashMap<String, String> map = HttpRequest.getQueryMap("a=1&b=x%20y&c=&k=a=b");
		assertEquals("1", map.get("a"));
		assertEquals("x y", map.get("b"));
		assertEquals("", map.get("c"));
		assertEquals("a", map.get("k"));
		assertEquals("1", HttpRequest.parseRequestParams("a=1&b=2", "a").get("a"));
		assertNull(HttpRequest.parseRequestParams("a=1&b=2", "a", "z"));
		assertNull(HttpRequest.getQueryMap("a=100%"));
		assertNull(HttpRequest.parseRequestParams("a=100%", "a"));
	}
}
