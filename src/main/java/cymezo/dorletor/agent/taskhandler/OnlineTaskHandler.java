/*
 * Fetches a remote parameter set and a review flag at startup, keeps them in static state, and
 * opens the next activity once the parameters arrive or a timer gives up. loadOnlineData is the
 * entry point. It stores the context, resolves a province through Provinces, then calls
 * initOnlineData, which saves the JSON response and calls goActivity to open the gate. A 2-second
 * Timer polls that gate, and a tick that finds it closed forces it open, so the activity named by
 * the KENG_ACTIVITY meta-data key still starts. Other classes read the cached values through the
 * getOnline accessors, and destroy resets the state before another load.
 */
package cymezo.dorletor.agent.taskhandler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import cymezo.dorletor.agent.activity.StartActivity;
import cymezo.dorletor.agent.other.BaiDuPropaganda;
import cymezo.dorletor.agent.taskhandler.rules.RuleHandler;
import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.listener.ProvincesCallListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTaskHandler {

	/**
	 * Set when a timer tick finds the gate still closed and forces it open; the following tick
	 * logs the timeout, and goActivity clears it.
	 */
	private static Boolean isOutTimer = false;

	/**
	 * Last parameter response as received, normally holding a "data" array; null until a
	 * successful request and again after destroy.
	 */
	private static JSONObject _data = null;

	private static Context mContext;

	private static Timer timer;

	/**
	 * Gate polled by the timer: true once parameters have arrived, failed or timed out.
	 */
	private static Boolean _activity = false;

	/**
	 * Starts true and falls back to true on every failed request, so only an explicit
	 * isInReviewing other than 1 clears it.
	 */
	private static Boolean _isReview = true;

	private static Boolean _isOver = false;
	
	/**
	 * Remote debug switch taken from the "debug" parameter in goActivity; isCanDebug ORs it with
	 * the package's debuggable flag.
	 */
	private static Boolean _isBebug = false;
	
	

	/**
	 * 激活应用
	 * 
	 * @param promotionCode
	 *            推广码
	 */
	protected static void active(String promotionCode) {
		AsyncHttpClient client = new AsyncHttpClient();
		API.updateClient(client);// 更新URL适用接口
		String url = API.getActive(promotionCode);

		Log.i("CymeZo", "正在激活应用：" + url);

		// The literal "error" URL is treated as missing manifest configuration: a toast is shown
		// and no request is sent.
		if (url.equals("error")) {
			Log.e("CymeZo", "AndroidManfest配置信息不完整");
			Utils.showLongToast(mContext, "AndroidManfest配置信息不完整");
		} else {
			// 请求接口
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						Log.i("CymeZo", "该应用激活成功");
						// Only a 200 reply stores this marker, which loadOnlineData checks so
						// later launches skip activation.
						ShareManager.updateKey("KENG_PROMOTION_DO", "true");
					} else {
						Log.e("CymeZo", "激活失败，访问URL发生了异常");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Log.e("CymeZo", "激活失败，网络异常：" + statusCode);

				}

			});
		}
	}

	/**
	 * 清除缓存
	 */
	public static void destroy() {
		// Resets the gate and stops polling so a later loadOnlineData starts fresh; the review
		// flag and debug switch keep their values.
		_isOver = false;
		_activity = false;

		if (timer != null) {
			timer.cancel();
			timer = null;// 清除在线参数获取定时器

		}

		_data = null;// 清除在线参数

	}

	/**
	 * 获取在线参数
	 */
	public static JSONObject getOnlineData() {
		return _data;
	}

	/**
	 * 获取在线参数的整型数值
	 */
	public static int getOnlineInteger(String key) {
		JSONObject objData = getOnlineData();
		// Falls back to 0 when no response with a "data" entry is cached, so that case looks the
		// same as a stored zero.
		if (objData != null && objData.has("data")) {
			return Utils.getJSONIntConfig(objData, key);
		}

		return 0;
	}

	/**
	 * 获取在线参数的String数据
	 */
	public static String getOnlineString(String key) {
		JSONObject objData = getOnlineData();
		if (objData != null && objData.has("data")) {
			// Lookup order is the cached response, then the value saveJsonData wrote to
			// ShareManager earlier, then the literal "error json" instead of null.
			return Utils.getJSONStringConfig(objData, key);
		} else if(ShareManager.getString(key)!=null){
			return ShareManager.getString(key);
		}else{
			return "error json";
		}
	}

	/**
	 * 获取包名的前三段
	 */
	public static String getPkgName() {
		String pkgName = "";
		// 返回此应用程序的软件包的名称
		String[] array = mContext.getPackageName().split("\\.");
		// Keeps the first three dot-separated segments, e.g. "com.example.game.demo" gives
		// "com.example.game"; "com.example" gives "com.example." with the separator left on.
		for (int i = 0; i < array.length; i++) {
			pkgName += array[i] + (i == 2 ? "" : ".");

			if (i == 2) {
				break;
			}
		}

		return pkgName;
	}

	public static String getString() {
		JSONObject objData = getOnlineData();
		if (objData != null && objData.has("data")) {
			return objData.toString();
		}

		return "";
	}

	/**
	 * 运行Activity可以使用了
	 */
	private static void goActivity() {
		// Called on every outcome of the parameter request, so the activity starts whether or not
		// parameters arrived.
		_activity = true;
		isOutTimer = false;
		// Runs after saveJsonData so "debug" can come from the fresh response; any value but
		// "true", including the "error json" fallback, leaves it off.
		_isBebug = getOnlineString("debug").equals("true");

		Log.i("CymeZo", "LogDebug:"+isCanDebug());
	}

	/**
	 * 初始化在线参数
	 */
	private static void initOnlineData(String prov) {
		AsyncHttpClient client = new AsyncHttpClient();

		String url = API.getClientURL(client, "getParameters");

		// Opening the gate here lets the first timer tick launch the activity instead of waiting
		// out a timeout.
		if ("error".equals(url)) {
			Log.e("CymeZo", "AndroidManfest配置信息不完整");
			Utils.showLongToast(mContext, "AndroidManfest配置信息不完整");

			goActivity();
		} else {
			// 构建省信息
			url += "&province=" + prov;
			// 请求接口
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (statusCode == 200) {
						// Saved before goActivity so the parameters and the debug switch are in
						// place before the timer launches the activity.
						saveJsonData(response);

						if (isCanDebug()) {
							Log.i("CymeZo", "在线参数请求完毕");
						}

						if (isCanDebug()) {
							Log.i("CymeZo", "在线参数：" + response.toString());
						}

						goActivity();
					} else {
						Log.e("CymeZo", "在线参数请求失败，原因：格式错误");
						goActivity();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					Log.e("CymeZo", "在线参数请求失败，原因：无法请求网络");
					goActivity();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Routes a JSON error body to the string overload so both failure kinds end in
					// goActivity.
					onFailure(statusCode, headers, (String) null, throwable);
				}

			});
		}
	}

	/**
	 * 是否处于审核状态
	 */
	private static void initReview() {
		AsyncHttpClient client = new AsyncHttpClient();

		String url = API.getClientURL(client, "getAuditSwitch");

		if (url.equals("error")) {
			Log.e("CymeZo", "AndroidManfest配置信息不完整");
			Utils.showLongToast(mContext, "AndroidManfest配置信息不完整");
		} else {
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (statusCode == 200) {
						if (isCanDebug()) {
							Log.i("CymeZo", "Review初始化成功" + response.toString());
						}

						boolean isReview = true;

						try {
							// Only a value of exactly 1 keeps review on; a missing or malformed
							// field throws and leaves the default true.
							isReview = response.getJSONObject("data").getInt("isInReviewing") == 1;

						} catch (JSONException ex) {
							Log.w("CymeZo", "Review格式出错");
						}

						_isReview = isReview;

						// Only this branch passes the flag on to RUtils and BaiDuPropaganda; the
						// failure branches change the local field alone.
						RUtils.setIsReview(_isReview);
						BaiDuPropaganda.getInstance().setAvailable(_isReview);
					} else {
						Log.e("CymeZo", "Review初始化失败，原因：格式错误");
						_isReview = true;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					Log.e("CymeZo", "Review初始化失败");
					_isReview = true;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					onFailure(statusCode, headers, (String) null, throwable);
				}

			});
		}
	}

	public static boolean isApkDebugable() {
		try {
			// A null mContext before loadOnlineData, or any lookup error, lands in the catch and
			// yields false.
			PackageInfo pkginfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pkginfo != null) {
				// Any lookup failure counts as not debuggable.
				return (pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public static Boolean isCanDebug() {
		return isApkDebugable() || _isBebug;
	}

	/**
	 * 是否处于审核状态
	 */
	public static Boolean isReview() {
		// Review counts as on whenever the is_review_forever rule is set, whatever the server
		// replied.
		return RuleHandler.getRule("is_review_forever") || _isReview;
	}

	/**
	 * 载入在线参数
	 */
	public static void loadOnlineData(Context c) {
		ShareManager.init(c);
		// KENG_URL is cleared before any request in this method is built.
		ShareManager.updateKey("KENG_URL", null);// 重置主机URL地址

		mContext = c;

		FunctionLimitHandler.init(); // 初始化限制模块

		// 获取省信息
		Provinces.init(new ProvincesCallListener() {
			@Override
			public void call(int code, String prov) {
				Log.i("CymeZo", "状态" + code + " " + prov);

				// Code 1 sends the literal "null" as province; any other code passes prov through.
				if (code == 1) {
					initOnlineData("null");
				} else {
					initOnlineData(prov);
				}
			}
		});

		// A tick with the gate closed forces it open and marks a timeout; a tick with it open
		// cancels the timer and starts the activity, so the longest wait is two ticks, about 4
		// seconds.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (isOutTimer) {
					Log.e("CymeZo", "在线参数初始化超时");
				}
				if (!_activity) {
					isOutTimer = true;
					_activity = true;// 即使超时，依然要进入游戏
				} else {
					if (timer != null) {
						timer.cancel();
					}
					_isOver = true;
					// Runs on the Timer thread, and mContext must be a StartActivity for the cast
					// below.
					String class_name = Utils.getMetaDataKey(mContext, "KENG_ACTIVITY");
					((StartActivity) mContext).runActivity(class_name);
				}
			}
		};

		timer = new Timer();// 设置定时器
		// First tick after 2000 ms, then every 2000 ms until cancelled.
		timer.schedule(task, 2000, 2000);

		// 是否可以使用Review
		initReview();

		// AndroidMainfest中获取推广码
		String promotionCode = Utils.getMetaDataKey(c, "KENG_PROMOTION");
		// Activation runs only for a non-empty KENG_PROMOTION value and only until a 200 reply has
		// stored KENG_PROMOTION_DO.
		if (promotionCode != null && !promotionCode.equals("")) {

			if (isApkDebugable()) {
				Log.i("CymeZo", "该应用存在推广码：" + promotionCode);
			}

			// 判断没有激活过
			if (!"true".equals(ShareManager.getString("KENG_PROMOTION_DO"))) {
				OnlineTaskHandler.active(promotionCode);// 激活应用
			}

		} else {
			if (isApkDebugable()) {
				Log.w("CymeZo", "该应用无推广码");
			}
		}
	}

	private static void saveJsonData(JSONObject response) {
		// Cached before parsing, so a response whose "data" is not an array is still returned by
		// getOnlineData.
		_data = response;

		try {
			// Each name/value pair is also written to ShareManager, which gives getOnlineString
			// its stored fallback on later runs.
			JSONArray jsonArray = _data.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject entry = jsonArray.getJSONObject(i);
				// 在线参数更新

				ShareManager.updateKey(entry.getString("name"), entry.getString("value"));

				// -- App配置 --
				if (entry.getString("name").equals("pay_use_priority")) {
					Log.i("CymeZo", "设置支付优先级：" + entry.getString("value"));
					// A non-numeric value throws NumberFormatException, which ends the loop like a
					// JSON error, so the entries after it are not stored.
					PayTaskHandler.setMobilePriority(Integer.parseInt(entry.getString("value")));
				}
				// -- App配置 --

			}

		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

}
