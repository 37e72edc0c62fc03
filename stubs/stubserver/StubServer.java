/*
 * Runs one HTTP server on the loopback interface with a four-thread daemon pool, lets OpsRoutes
 * and SocialRoutes register their handlers, and gives those route classes shared helpers: class
 * path resources under /stubserver/, a base URL taken from the Host header, decoded query
 * parameters, and a send path that marks answers no-cache and closes each exchange. start keeps
 * the first server in a static field, so later calls return at once, and a port already bound is
 * only logged.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the servers the app talks to (the SDK operations server and the social server),
 * which cannot be reached here. One local HTTP server on the loopback interface; the routes live
 * in OpsRoutes (paths under /sdk, /sdkAd, /ip, /province and the files its answers point at) and
 * SocialRoutes (paths under /social/). Data files are read from the class path under /stubserver/.
 */
public class StubServer {

	/** The port the manifest's KENG_SERVER and ELMETIA_SERVER settings name. */
	public static final int PORT = 18765;

	private static HttpServer sServer;

	/**
	 * Starts the server on the loopback interface. A second call does nothing; so does a call that
	 * finds the port already taken by a server started from another class loader (Robolectric
	 * sandboxes load this class once each).
	 */
	public static synchronized void start(int port) {
		if (sServer != null) {
			return;
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
				private int count = 0;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stubserver-" + (++count));
					t.setDaemon(true);
					return t;
				}
			}));
			OpsRoutes.register(server);
			SocialRoutes.register(server);
			server.start();
			sServer = server;
			System.out.println("StubServer listening on http://localhost:" + port + "/");
		} catch (BindException e) {
			System.out.println("StubServer: port " + port + " already in use, assuming a stub server runs there");
		} catch (IOException e) {
			throw new IllegalStateException("StubServer could not start on port " + port, e);
		}
	}

	public static void main(String[] a) throws InterruptedException {
		start(PORT);
		// Worker threads are daemons; keep the process alive until it is killed.
		Thread.currentThread().join();
	}

	// ---- helpers shared by the route classes ----

	/** Reads a class path resource under /stubserver/, or null when there is none. */
	static byte[] resource(String path) {
		InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** A class path text resource under /stubserver/ (UTF-8), or null when there is none. */
	static String text(String path) {
		byte[] b = resource(path);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * "http://host:port/" as the client addressed this server (its Host header), so URLs in
	 * answers point back here. Falls back to localhost and the bound port when the header is
	 * missing or odd.
	 */
	static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || !host.matches("[A-Za-z0-9.\\-:\\[\\]]+")) {
			host = "localhost:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host + "/";
	}

	/** Decoded query parameters (UTF-8; the first value of a repeated name wins). */
	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// keep the raw text
			}
			if (!map.containsKey(k)) {
				map.put(k, v);
			}
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", contentType);
		h.set("Cache-Control", "no-cache");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	static void sendText(HttpExchange ex, int status, String contentType, String body) throws IOException {
		send(ex, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void sendJson(HttpExchange ex, int status, String json) throws IOException {
		sendText(ex, status, "application/json", json);
	}
}
