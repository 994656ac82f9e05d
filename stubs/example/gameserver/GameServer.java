// Stand-in for the game server at game-server.example, which cannot be had here. An HTTPS server
// on this machine's loopback that answers the install-referrer registration,
// POST /api/android/register_referrer, with {"result":"true"} when user_hash, signature and
// referrer are all given, else {"result":"false"}, and keeps every registration it received.
// Run alone: java -cp target/classes example.gameserver.GameServer [port] [keystore] [password]
package example.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

	public static final String REGISTER_REFERRER = "/api/android/register_referrer";

	private final HttpsServer mServer;
	private final List<Map<String, String>> mReceived = new CopyOnWriteArrayList<Map<String, String>>();

	public GameServer(int port, String keyStorePath, char[] password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStorePath);
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mServer.createContext(REGISTER_REFERRER, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				registerReferrer(exchange);
			}
		});
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The form parameters of each registration received, oldest first. */
	public List<Map<String, String>> getReceived() {
		return mReceived;
	}

	private void registerReferrer(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
		mReceived.add(params);
		boolean result = isGiven(params, "user_hash") && isGiven(params, "signature") && isGiven(params, "referrer");

		byte[] body = ("{\"result\":\"" + result + "\"}").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static boolean isGiven(Map<String, String> params, String name) {
		return params.get(name) != null && params.get(name).length() > 0;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		String keyStore = args.length > 1 ? args[1] : "target/game-server.p12";
		String password = args.length > 2 ? args[2] : "changeit";
		GameServer server = new GameServer(port, keyStore, password.toCharArray());
		server.start();
		System.out.println("game server stand-in: https://game-server.example:" + port + REGISTER_REFERRER);
	}
}
