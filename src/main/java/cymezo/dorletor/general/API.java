/*
 * Builds the operations server URLs from manifest meta-data read through RUtils on every call, so
 * nothing is cached. It also prepares AsyncHttpClient instances with the shared timeout and
 * version header.
 */
package cymezo.dorletor.general;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * URLs of the SDK operations server. The base comes from the manifest meta-data KENG_SERVER,
 * and falls back to the vendor host when the manifest has none.
 */
public class API {

	private static final String DEFAULT_SERVER = "http://api.sdkvendor.example/";

	/**
	 * 请求超时（毫秒）
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Sent with every request; GameApplication sets it to CymeZo.getVersion().
	 */
	public static String sdkVersion = "";

	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Before init() the context RUtils holds is used.
	 */
	private static Context getContext() {
		return mContext != null ? mContext : RUtils.getContext();
	}

	private static String getServer() {
		String server = RUtils.getMetaDataKey(getContext(), "KENG_SERVER");
		// An empty KENG_SERVER counts as missing here.
		if (server == null || server.equals("")) {
			return DEFAULT_SERVER;
		}
		return server;
	}

	/**
	 * base + "sdk/" + method + "?appKey=..&channel=..", or "error" when the manifest lacks
	 * KENG_APPKEY or KENG_CHANNEL.
	 */
	public static String getAppAPI(String method) {
		String appKey = RUtils.getMetaDataKey(getContext(), "KENG_APPKEY");
		String channel = RUtils.getMetaDataKey(getContext(), "KENG_CHANNEL");
		// Only null counts as missing for these two, and their values are appended as they are,
		// without URL encoding.
		if (appKey == null || channel == null) {
			return "error";
		}
		// With base B, method "active", appKey "k" and channel "c", the result is B +
		// "sdk/active?appKey=k&channel=c".
		return getServer() + "sdk/" + method + "?appKey=" + appKey + "&channel=" + channel;
	}

	/**
	 * Prepares the client with updateClient and returns the method's URL (see getAppAPI).
	 */
	public static String getClientURL(AsyncHttpClient client, String method) {
		// The client is updated even when the URL turns out to be "error".
		updateClient(client);
		return getAppAPI(method);
	}

	/**
	 * 激活接口，推广码作为promotionCode参数
	 */
	public static String getActive(String code) {
		String url = getAppAPI("active");
		if (url.equals("error")) {
			return url;
		}
		// The code is added to the query without encoding.
		return url + "&promotionCode=" + code;
	}

	public static String getContenctUrl(String path) {
		return getServer() + path;
	}

	/**
	 * Answers the caller's IPv4 address as plain text.
	 */
	public static String getIPUrl() {
		return getServer() + "ip";
	}

	/**
	 * Answers {"data":{"region":...}} for the IP.
	 */
	public static String getProvincesUrl(String ip) {
		return getServer() + "province?ip=" + ip;
	}

	/**
	 * Answers the server's current time in milliseconds as plain text.
	 */
	public static String getServerTimer() {
		return getServer() + "sdk/serverTime";
	}

	/**
	 * Collapses repeated slashes in the path of a URL (a server set with a trailing "//", for
	 * example). The scheme's "//" and the query are kept; "error" is returned as it is.
	 */
	public static String optimizationPath(String url) {
		if (url.equals("error")) {
			return url;
		}
		int start = url.indexOf("://");
		// Skips past "://" so the scheme's slashes are never touched; without a scheme the scan
		// starts at 0.
		start = start == -1 ? 0 : start + 3;
		int end = url.indexOf('?', start);
		if (end == -1) {
			end = url.length();
		}
		// Only the span between the scheme and '?' is collapsed: a part "h//sdk///a" with the
		// query "?r=//x" becomes "h/sdk/a?r=//x".
		return url.substring(0, start) + url.substring(start, end).replaceAll("/{2,}", "/")
				+ url.substring(end);
	}

	/**
	 * 设置每个请求都需要的超时和SDK版本头
	 */
	public static void updateClient(AsyncHttpClient client) {
		client.setTimeout(TIMEOUT);
		// An unset sdkVersion goes out as an empty header.
		client.addHeader("sdkVersion", sdkVersion);
	}
}
