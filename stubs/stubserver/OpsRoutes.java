package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the CymeZo SDK operations server (the vendor's host cannot be reached here).
 * Serves the URLs that cymezo.dorletor.general.API builds, answering in the shapes their callers
 * parse, from the data files in stubserver/ops/; "${base}" in a data file becomes this server's
 * address as the client named it (Host header). Computed answers: the app key check, the
 * caller's IP, the province look-up, the review switch (the app's "reviewChannels" in
 * ops/apps.json), gift codes (looked up, then marked used on exchange),
 * the server time, the recommend web page, solid PNG images and small download packages.
 */
class OpsRoutes {

	/** Gift codes exchanged since this server started (upper case). */
	private static final Set<String> sUsedCodes = new HashSet<String>();

	static void register(HttpServer server) {
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (Exception e) {
					StubServer.sendJson(ex, 500, error(500, String.valueOf(e)));
				}
			}
		};
		server.createContext("/sdk/", handler);
		server.createContext("/sdkAd/", handler);
		server.createContext("/ip", handler);
		server.createContext("/province", handler);
		server.createContext("/pages/", handler);
		server.createContext("/img/", handler);
		server.createContext("/download/", handler);
	}

	private static void route(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex);

		if (path.equals("/ip")) {
			ip(ex);
		} else if (path.equals("/province")) {
			province(ex, q.get("ip"));
		} else if (path.equals("/sdk/serverTime")) {
			StubServer.sendText(ex, 200, "text/plain", String.valueOf(System.currentTimeMillis()));
		} else if (path.equals("/sdkAd/monitor")) {
			monitor(ex, q);
		} else if (path.startsWith("/sdk/") && path.indexOf('/', 5) < 0) {
			sdk(ex, path.substring(5), q);
		} else if (path.matches("/pages/[A-Za-z0-9_\\-]+\\.html")) {
			page(ex, path.substring(7));
		} else if (path.matches("/img/\\d{1,4}x\\d{1,4}/[0-9a-fA-F]{6}\\.png")) {
			String[] parts = path.substring(5, path.length() - 4).split("[x/]");
			int w = Integer.parseInt(parts[0]);
			int h = Integer.parseInt(parts[1]);
			if (w < 1 || h < 1 || w > 2048 || h > 2048) {
				StubServer.sendJson(ex, 400, error(400, "image size out of range"));
			} else {
				StubServer.send(ex, 200, "image/png", png(w, h, Integer.parseInt(parts[2], 16)));
			}
		} else if (path.matches("/download/[A-Za-z0-9_.\\-]+\\.apk")) {
			String name = path.substring(10, path.length() - 4);
			StubServer.send(ex, 200, "application/vnd.android.package-archive", apk(name));
		} else {
			StubServer.sendJson(ex, 404, error(404, "no such path: " + path));
		}
	}

	private static String error(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message).toString();
		} catch (JSONException e) {
			return "{\"code\":" + code + "}";
		}
	}

	/** A data file under ops/ with ${base} filled in, or null. */
	private static String data(HttpExchange ex, String name) {
		String text = StubServer.text("ops/" + name);
		return text == null ? null : text.replace("${base}", StubServer.base(ex));
	}

	// ---- /ip and /province ----

	private static void ip(HttpExchange ex) throws IOException {
		InetAddress addr = ex.getRemoteAddress().getAddress();
		if (addr instanceof Inet4Address) {
			StubServer.sendText(ex, 200, "text/plain", addr.getHostAddress());
		} else {
			StubServer.sendText(ex, 404, "text/plain", "no IPv4 address for this client");
		}
	}

	/** Longest matching prefix in ops/provinces.json: {"code":200,"data":{"ip":..,"region":..}}. */
	private static void province(HttpExchange ex, String ip) throws IOException, JSONException {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			StubServer.sendJson(ex, 400, error(400, "ip must be an IPv4 address"));
			return;
		}
		JSONArray table = new JSONObject(data(ex, "provinces.json")).getJSONArray("regions");
		String region = null;
		int best = -1;
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.getJSONObject(i);
			String prefix = row.getString("prefix");
			if (ip.startsWith(prefix) && prefix.length() > best) {
				best = prefix.length();
				region = row.getString("region");
			}
		}
		if (region == null) {
			StubServer.sendJson(ex, 404, error(404, "no region for " + ip));
		} else {
			JSONObject d = new JSONObject().put("ip", ip).put("region", region);
			StubServer.sendJson(ex, 200, new JSONObject().put("code", 200).put("data", d).toString());
		}
	}

	// ---- /sdkAd/monitor ----

	private static void monitor(HttpExchange ex, Map<String, String> q) throws IOException {
		if (empty(q.get("adPlatformKey")) || empty(q.get("adType")) || empty(q.get("action"))) {
			StubServer.sendJson(ex, 400, error(400, "adPlatformKey, adType and action are required"));
		} else {
			StubServer.sendJson(ex, 200, "{\"code\":200}");
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	// ---- /sdk/<method>?appKey=..&channel=.. ----

	private static void sdk(HttpExchange ex, String method, Map<String, String> q) throws IOException, JSONException {
		String appKey = q.get("appKey");
		if (empty(q.get("channel"))) {
			StubServer.sendJson(ex, 400, error(400, "channel is required"));
			return;
		}
		JSONObject app = app(ex, appKey);
		if (app == null) {
			StubServer.sendJson(ex, 403, error(403, "unknown appKey: " + appKey));
			return;
		}

		if (method.equals("active")) {
			if (empty(q.get("promotionCode"))) {
				StubServer.sendJson(ex, 400, error(400, "promotionCode is required"));
			} else {
				StubServer.sendJson(ex, 200, "{\"code\":200}");
			}
		} else if (method.equals("getAuditSwitch")) {
			JSONArray review = app.optJSONArray("reviewChannels");
			int inReview = 0;
			for (int i = 0; review != null && i < review.length(); i++) {
				inReview = q.get("channel").equals(review.getString(i)) ? 1 : inReview;
			}
			JSONObject data = new JSONObject().put("isInReviewing", inReview);
			StubServer.sendJson(ex, 200, new JSONObject().put("code", 200).put("data", data).toString());
		} else if (method.equals("getProducts")) {
			products(ex, q.get("code"));
		} else if (method.equals("exchange")) {
			exchange(ex, q.get("code"));
		} else if (method.equals("getRecommendsWeb")) {
			recommendsWeb(ex, q.get("projectKey"), "1".equals(q.get("isHorizontal")));
		} else {
			String body = method.matches("[A-Za-z]+") ? data(ex, "sdk/" + method + ".json") : null;
			if (body == null) {
				StubServer.sendJson(ex, 404, error(404, "unknown method: " + method));
			} else {
				StubServer.sendJson(ex, 200, body);
			}
		}
	}

	/** The entry of ops/apps.json for an app key, or null. */
	private static JSONObject app(HttpExchange ex, String appKey) throws JSONException {
		if (appKey == null) {
			return null;
		}
		JSONArray apps = new JSONObject(data(ex, "apps.json")).getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (appKey.equals(apps.getJSONObject(i).getString("appKey"))) {
				return apps.getJSONObject(i);
			}
		}
		return null;
	}

	/** The entry of ops/giftcodes.json for a code (case ignored), or null. */
	private static JSONObject giftCode(HttpExchange ex, String code) throws JSONException {
		if (code == null) {
			return null;
		}
		JSONArray codes = new JSONObject(data(ex, "giftcodes.json")).getJSONArray("codes");
		for (int i = 0; i < codes.length(); i++) {
			if (code.trim().equalsIgnoreCase(codes.getJSONObject(i).getString("code"))) {
				return codes.getJSONObject(i);
			}
		}
		return null;
	}

	/** {"code":200,"data":[items]} for an unused code; otherwise a body without "data". */
	private static void products(HttpExchange ex, String code) throws IOException, JSONException {
		JSONObject entry = giftCode(ex, code);
		String message = null;
		if (entry == null) {
			message = "no such gift code";
		} else {
			synchronized (sUsedCodes) {
				if (sUsedCodes.contains(entry.getString("code").toUpperCase())) {
					message = "gift code already used";
				}
			}
		}
		if (message != null) {
			StubServer.sendJson(ex, 200, error(404, message));
		} else {
			JSONObject body = new JSONObject().put("code", 200).put("data", entry.getJSONArray("items"));
			StubServer.sendJson(ex, 200, body.toString());
		}
	}

	/** Marks an unused code used (200); an unknown code answers 404, a used one 409. */
	private static void exchange(HttpExchange ex, String code) throws IOException, JSONException {
		JSONObject entry = giftCode(ex, code);
		if (entry == null) {
			StubServer.sendJson(ex, 404, error(404, "no such gift code"));
			return;
		}
		boolean fresh;
		synchronized (sUsedCodes) {
			fresh = sUsedCodes.add(entry.getString("code").toUpperCase());
		}
		if (fresh) {
			StubServer.sendJson(ex, 200, error(200, "exchanged"));
		} else {
			StubServer.sendJson(ex, 409, error(409, "gift code already used"));
		}
	}

	/** The more-games page: the apps of getRecommends, less the asking app, each linking its package. */
	private static void recommendsWeb(HttpExchange ex, String projectKey, boolean horizontal)
			throws IOException, JSONException {
		JSONArray apps = new JSONObject(data(ex, "sdk/getRecommends.json")).getJSONArray("data");
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			if (app.getString("projectKey").equals(projectKey)) {
				continue;
			}
			items.append("<li><img src=\"").append(html(app.getString("icon"))).append("\" width=\"64\" height=\"64\"> ")
					.append("<span>").append(html(app.getString("name"))).append("</span> ")
					.append("<a href=\"").append(html(app.getString("downloadUrl"))).append("\">下载</a></li>\n");
		}
		if (items.length() == 0) {
			items.append("<li>暂无推荐</li>\n");
		}
		String page = data(ex, "recommendsWeb.html")
				.replace("${layout}", horizontal ? "row" : "column")
				.replace("${items}", items.toString());
		StubServer.sendText(ex, 200, "text/html", page);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- files the answers point at ----

	private static void page(HttpExchange ex, String name) throws IOException {
		String body = data(ex, "pages/" + name);
		if (body == null) {
			StubServer.sendJson(ex, 404, error(404, "no such page: " + name));
		} else {
			StubServer.sendText(ex, 200, "text/html", body);
		}
	}

	/** A solid-colour RGB PNG of w x h pixels. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] row = new byte[1 + w * 3]; // filter byte 0, then RGB triples
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();

		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, truecolour, deflate, no filter, no interlace

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", pixels.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	/** A small zip package named after the download; it is not an installable app. */
	static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("standin.txt"));
		zip.write(("Stand-in package " + name + " from the local operations server.\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
