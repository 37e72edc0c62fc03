/*
 * Keeps one process-wide Context and a review flag in static fields, and offers helpers for
 * manifest meta-data, resource ids, toasts, package checks and launches, network and display
 * queries, version info, event forwarding to ExtensionHandler and HTTP fetches. Only getContext()
 * depends on init(). Every other helper takes its Context as a parameter, so those helpers work
 * before init() too. openWebView reaches WebViewActivity only by reflection, so this class
 * compiles without that class. close() finishes the activity and then kills this process, so
 * nothing runs after it.
 */
package cymezo.dorletor.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.extension.ExtensionHandler;

/**
 * Holds the current context (StartActivity, then the game activity) and the small helpers the
 * SDK parts share.
 */
public class RUtils {

	/**
	 * Log tag for every line written here; the tests filter ShadowLog by this same text.
	 */
	private static final String TAG = "CymeZo";

	/**
	 * Fully qualified name resolved at run time by openWebView, so moving or renaming that class
	 * makes the lookup throw ClassNotFoundException.
	 */
	private static final String WEB_VIEW_ACTIVITY = "cymezo.dorletor.agent.activity.WebViewActivity";

	/**
	 * Static, so it holds whatever init() received last, possibly an Activity, until it is
	 * replaced.
	 */
	private static Context mContext;

	/**
	 * Like OnlineTaskHandler, review is assumed until the server says otherwise.
	 */
	private static Boolean _isReview = true;

	public static void init(Context context) {
		// Overwrites any earlier context without a check, so init(null) clears it.
		mContext = context;
	}

	/**
	 * Null before init() and after CymeZo.destroy().
	 */
	public static Context getContext() {
		return mContext;
	}

	public static void setIsReview(Boolean isReview) {
		// A null is stored as it is, and getIsReview() then returns null.
		_isReview = isReview;
	}

	public static Boolean getIsReview() {
		return _isReview;
	}

	/**
	 * Manifest meta-data value as text; null when it is missing or cannot be read (a null context
	 * included).
	 */
	public static String getMetaDataKey(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; the resulting NullPointerException
			// lands in the catch below and gives null.
			Object value = appInfo.metaData.get(key);
			// String.valueOf keeps numeric or boolean meta-data usable as text; for example, an
			// integer 5 comes back as "5".
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getIdByName(Context context, String type, String name) {
		// getIdentifier returns 0 when this package has no resource of that type and name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void showLongToast(Context context, String prompt) {
		Toast.makeText(context, prompt, Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens the url in WebViewActivity, found by its class name.
	 */
	public static void openWebView(Context context, String url) throws ClassNotFoundException {
		// Runs before the try, so a missing class reaches the caller as ClassNotFoundException,
		// while failures of the call itself are only logged.
		Class<?> clazz = Class.forName(WEB_VIEW_ACTIVITY);
		try {
			// Calls a static method, hence the null receiver, taking a Context and a String; a
			// missing method or an exception inside it is caught below and logged with the url.
			clazz.getMethod("openWebView", Context.class, String.class).invoke(null, context, url);
		} catch (Exception e) {
			Log.e(TAG, "无法打开网页：" + url, e);
		}
	}

	/**
	 * 退出游戏：关闭当前活动并结束进程
	 */
	public static void close(Context context) {
		Log.i(TAG, "退出游戏");
		// Only an Activity can be finished; any other context goes straight to the kill.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		// Ends this process at once, so code after a call to close() never runs.
		Process.killProcess(Process.myPid());
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Whether the system shows an on-screen navigation bar.
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources res = context.getResources();
		// Looks up the framework's own bool resource; id 0 means the system does not define it,
		// and the answer is then false.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && res.getBoolean(id);
	}

	/**
	 * 检查应用是否已安装
	 */
	public static boolean cheakApp(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra details, because only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			// NameNotFoundException for an absent package, and any other failure, both read as not
			// installed.
			return false;
		}
	}

	/**
	 * Starts the package's launcher activity; false when it has none.
	 */
	public static boolean startApplication(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		// Required when the context is not an Activity, such as the Application, because starting
		// an activity from outside an activity needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, and that case gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only a connected network counts, not one that is still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * The device's ANDROID_ID.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 0 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			// Any failure returns 0, which a caller cannot tell apart from a real version code of
			// 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// versionName can itself be null when the manifest sets none; only an exception turns
			// into "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The SIM's operator as a PaySupport value.
	 */
	public static String getPaySupport(Context context) {
		return Utils.getPaySupport(context);
	}

	/**
	 * 自定义事件统计：交给已载入的扩展（userAction）
	 */
	public static void udPlusStatistical(String event, String... labels) {
		// Joins event and labels with spaces for the log line only; for example, event "pay" with
		// labels "a" and "b" gives "pay a b".
		StringBuilder text = new StringBuilder(event);
		for (String label : labels) {
			text.append(" ").append(label);
		}
		Log.i("CymeZoEvent", "自定义事件_" + text);
		// The extension gets event and labels separately, under the action name "udPlus".
		ExtensionHandler.userAction("udPlus", event, labels);
	}

	/**
	 * Fire-and-forget GET, used for monitor URLs.
	 */
	public static void sendGetUrl(String url, AsyncHttpResponseHandler handler) {
		// Creates a new client for each call, and API.updateClient is applied to it before the
		// request goes out.
		AsyncHttpClient client = new AsyncHttpClient();
		API.updateClient(client);
		// Returns at once; the outcome arrives only through handler.
		client.get(url, handler);
	}

	/**
	 * Downloads and decodes an image on the calling thread (never the UI thread); null on any
	 * failure.
	 */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 000 ms each for connecting and reading, so a stalled server makes the call fail
			// and return null instead of hanging.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream in = conn.getInputStream();
			// decodeStream itself returns null for data it cannot decode, and that null is passed
			// on unchanged.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "图片获取失败：" + url);
			return null;
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike, after the return value is already fixed.
				conn.disconnect();
			}
		}
	}

	/**
	 * Refuses: the text comes back unchanged, so the caller's JSON parsing fails and it logs the
	 * config as unreadable. The configs of this project ship as plain JSON, and hidden configs
	 * are not decoded here.
	 */
	public static String Decrypt(String text) {
		Log.e(TAG, "配置不是明文JSON，不做解密");
		return text;
	}
}
