/*
 * Static helpers for the agent: reading manifest meta-data, looking up online config entries in a
 * JSON "data" array, telling the SIM's carrier from operator codes, and opening links in a browser
 * or in WebViewActivity. Device ID, version and network state come from RUtils. Lookups catch
 * their own exceptions and return a fixed fallback, such as "error key", "error json", 0 or false,
 * so callers must test for those values rather than expect an exception.
 */
package cymezo.dorletor.agent.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import cymezo.dorletor.agent.activity.WebViewActivity;
import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.pay.PaySupport;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类主要定义一些通用的工具函数。
 * 
 * 
 */
public final class Utils {
	private static final String PATTEN_URL = "(http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
	public final static String NETWORK_NOT_AVAILABLE_MSG = "您的网络不行了哟！";

	/**
	 * 复制Assets文件到SD卡目录
	 */
	public static void copyAssetsFileToSDRootDir(Context context, String filename) {

		// A null or empty name only logs an error and returns.
		if (TextUtils.isEmpty(filename)) {
			Log.e("CymeZo", "src path is null.");
			return;
		}

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String name = filename;
			// The kept name includes its leading slash: "a/b.txt" gives "/b.txt", which new
			// File(parent, child) still places directly under the storage root.
			int idx = filename.lastIndexOf('/');
			if (idx != -1) {
				name = filename.substring(idx);
			}

			try {
				InputStream in = context.getAssets().open(filename);
				File dest = new File(Environment.getExternalStorageDirectory(), name);
				// The commons-io copy creates missing parent folders, overwrites an existing file
				// and closes the input stream.
				FileUtils.copyInputStreamToFile(in, dest);

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.e("CymeZo", "SD 卡不存在！");
		}
	}

	/**
	 * True when Class.forName can load the named class, which also initializes it; a missing class
	 * logs a warning and yields false.
	 */
	public static Boolean foundClass(String className) {
		try {
			Class c = Class.forName(className);
			if (c != null) {
				return true;
			} else {
				return false;
			}
		} catch (ClassNotFoundException e) {
			Log.w("CymeZo", "warning:" + className + " not found.");
		}
		return false;

	}

	/**
	 * Reads APPBANNER from the manifest meta-data. An absent key gives null, while any exception,
	 * such as a missing meta-data bundle, gives "error key".
	 */
	public static String getBannerKey(Context ctx) {
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			String key = appInfo.metaData.getString("APPBANNER");
			
			System.out.println("APPBANNER:" + key);
			return key;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error key";

	}

	/**
	 * 获取渠道名称
	 */
	public static String getChannel(Context ctx) {
		// Same lookup for KENG_CHANNEL, with "error channel" on an exception; CrashStack puts this
		// value in every crash report.
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("KENG_CHANNEL");
			
			System.out.println("APPCHANNLE:" + channel);
			return channel;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error channel";

	}

	/**
	 * 获取用于统计的设备ID
	 */
	public static String getDeviceId(Context ctx) {
		return RUtils.getDeviceId(ctx);
	}
	
	/**
	 * Same lookup for APPINTERSTITIAL, returning "error key" on an exception.
	 */
	public static String getInterstitialKey(Context ctx) {
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			String key = appInfo.metaData.getString("APPINTERSTITIAL");
			
			System.out.println("APPINTERSTITIAL:" + key);
			return key;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error key";

	}

	/**
	 * 获取在线参数整型值。
	 */
	public static int getJSONIntConfig(JSONObject config, String key) {
		// Returns the int "value" of the first entry in "data" whose "name" equals key. For
		// example, data [{"name":"ad_rate","value":5}] with key ad_rate gives 5. No match, a null
		// config or a JSON error gives 0.
		int result = 0;
		if (config != null) {
			try {
				JSONArray datas = config.getJSONArray("data");
				for (int i = 0; i < datas.length(); i++) {
					if (OnlineTaskHandler.isCanDebug()) {
						Log.i("CymeZo", "获取在线参数Int：" + key);
					}

					if (key.equals(datas.getJSONObject(i).getString("name"))) {
						result = datas.getJSONObject(i).getInt("value");
						break;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * JSON文件读取字符串
	 * 
	 * @param key
	 *            String
	 * @return String 返回String 如果不存在返回error json
	 */
	public static String getJSONStringConfig(JSONObject config, String key) {
		// A value stored locally in ShareManager under the same key wins over the config.
		// Otherwise the config is scanned as in getJSONIntConfig, and an empty value or no match
		// gives "error json".
		String result = "error json";

		// 本地存在在线参数，从本地获取，否则从接口获取
		if (ShareManager.getString(key) != null) {
			result = ShareManager.getString(key);
		} else {
			// 从在线参数的接口获取参数
			if (config != null) {
				try {
					JSONArray datas = config.getJSONArray("data");
					for (int i = 0; i < datas.length(); i++) {
						if (key.equals(datas.getJSONObject(i).getString("name"))) {

							result = datas.getJSONObject(i).getString("value");
							if (result.equals("")) {
								result = "error json";
							}
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 获取Manifest中Key对应的值。
	 */
	public static String getMetaDataKey(Context ctx, String key) {
		return RUtils.getMetaDataKey(ctx, key);
	}

	public static String getPaySupport(Context ctx) {

		// Carriers are tried in order, mobile, then telecom, then unicom; the first that matches
		// wins, otherwise NONE.
		return isChinaMobile(ctx) ? PaySupport.MOBILE : isChinaTelecom(ctx) ? PaySupport.TELECOM
				: isChinaUnicom(ctx) ? PaySupport.UNICOM : PaySupport.NONE;
	}

	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context ctx) {

		return RUtils.getVersionCode(ctx);
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context ctx) {
		return RUtils.getVersionName(ctx);
	}

	public static boolean isChinaMobile(Context ctx) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Counts as mobile when the operator code is 46000, 46002 or 46007, or when the SIM
			// serial starts with 898600; any exception gives false.
			String simOperator = telephonyManager.getSimOperator();
			String simSerial = telephonyManager.getSimSerialNumber();
			if (simSerial != null && simSerial.trim().length() > 0) {
				simSerial = simSerial.substring(0, 6);
			}

			if ("46000".equals(simOperator) || "46002".equals(simOperator)
					|| "46007".equals(simOperator) || "898600".equals(simSerial)) {
				return true;
			}
		} catch (Exception e) {
			Log.i("CymeZo", "READ_SMS 权限不足");
			return false;
		}
		return false;
	}

	/**
	 * 判断是否为China Telecom.
	 */
	public static boolean isChinaTelecom(Context ctx) {
		try {
			TelephonyManager telManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Telecom when the subscriber ID starts with 46003; a null or empty ID gives false.
			String imsi = telManager.getSubscriberId();
			if (!TextUtils.isEmpty(imsi)) {
				if (imsi.startsWith("46003")) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			Log.i("CymeZo", "READ_SMS 权限不足");
			return false;
		}
	}

	/**
	 * 判断是否为China unicom
	 */
	public static boolean isChinaUnicom(Context ctx) {
		try {
			TelephonyManager telManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Unicom when the subscriber ID starts with 46001, with the same false cases as the
			// telecom check.
			String imsi = telManager.getSubscriberId();
			if (!TextUtils.isEmpty(imsi)) {
				if (imsi.startsWith("46001")) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			Log.i("CymeZo", "READ_SMS 权限不足");
			return false;
		}
	}

	/**
	 * Whether the game must not open outside links: while under review, or with no network.
	 */
	public static boolean isRefusedToURL(Context ctx) {
		return OnlineTaskHandler.isReview() || !isNetworkAvailable(ctx);
	}

	/**
	 * 检查网络是否可用.
	 * 
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(final Context context) {
		return RUtils.isNetworkAvailable(context);
	}

	public static void openUrl(Context ctx, String url) {

		try {
			// Opens only when the url contains "http" anywhere. A null url, a url without it, or a
			// failure to start the activity all show the same toast.
			if (!(url == null || url.indexOf("http") == -1)) {
				Uri uri = Uri.parse(url);
				ctx.startActivity(new Intent("android.intent.action.VIEW", uri));
			} else {
				showToast(ctx, "抱歉，超链接无效");
			}
		} catch (Error | ActivityNotFoundException e) {
			showToast(ctx, "抱歉，超链接无效");
		}
	}

	/**
	 * 打开内部网页
	 */
	public static void openWebView(Context ctx, String url) {
		// Network availability is checked before the URL pattern; a URL that fails the pattern is
		// only logged, with no toast.
		if (!isNetworkAvailable(ctx)) {
			showToast(ctx, NETWORK_NOT_AVAILABLE_MSG);
		} else {
			if (!TextUtils.isEmpty(url) && url.matches(PATTEN_URL)) {
				WebViewActivity.openWebView(ctx, url);
			} else {
				Log.i("CymeZo", "-------- url 格式错误 --------");
				Log.i("CymeZo", "url: " + url);
			}
		}
	}

	public static void showLongToast(Context ctx, String prompt) {
		Toast.makeText(ctx, prompt, Toast.LENGTH_LONG).show();

	}

	/**
	 * 显示短时间提示
	 */
	public static void showToast(Context ctx, String prompt) {
		Toast.makeText(ctx, prompt, Toast.LENGTH_SHORT).show();
	}

}
