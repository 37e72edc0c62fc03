/*
 * Bridges a Cocos2d-x game and Android services. The game calls the static exec methods with a
 * JSON string whose "func" field (and, for execTask, also "group" and "param") selects a handler.
 * Payment results flow back to the game through GameJNI.callFunc. init must run first: it stores
 * the static context that every task reads and creates the single instance whose lifecycle methods
 * forward to the task handlers. Boolean and string tasks answer synchronously on the caller's
 * thread, while execTask defers its work to the main looper.
 */
package com.dorletor.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import cymezo.dorletor.agent.taskhandler.AdTaskHandler;
import cymezo.dorletor.agent.taskhandler.GameTaskHandler;
import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.agent.taskhandler.PayTaskHandler;
import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.pay.OnPayListener;
import cymezo.dorletor.pay.manager.PayManager;
import cymezo.dorletor.vector.ActivityLifeCycle;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAgent implements ActivityLifeCycle {

	/**
	 * Bound to the main looper, so execTask work runs on the UI thread whichever thread the game
	 * calls from.
	 */
	private static final Handler mHandler;
	private static Context mContext;
	private static GameAgent mGameAgent;

	static {
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The handlers are initialised before initPay because initPay is invoked on the instance that
	 * PayTaskHandler.init sets up.
	 */
	private GameAgent(Context context, Activity activity) {
		// 初始化Agent层
		GameTaskHandler.init(context);
		AdTaskHandler.init(context);
		PayTaskHandler.init(context);
		// 支付结果交给游戏
		PayTaskHandler.getInstance().initPay(new OnPayListener() {

			@Override
			public void onPostPay(boolean isSuccess, int payResult) {
				// Builds the JSON by concatenation; for example, a success with result 0 gives
				// {"isSuccess":true,"payResult":0}.
				GameJNI.callFunc("payCallBack", "{\"isSuccess\":" + isSuccess + ",\"payResult\":" + payResult + "}");
			}

			@Override
			public void onPostQuery(boolean isSuccess, int payResult) {
				// Query results reach the game through the same payCallBack as payment results.
				onPostPay(isSuccess, payResult);
			}
		});

		// 判断结果是否正常
		try {
			System.out.print("UmengAgen初始化成功");
		} catch (Error error) {
			System.out.print("UmengAgen无法初始化成功，请检查jni/main文件是否配置正常\n"
					+ error.getMessage());
		}
	}

	/**
	 * Returns false for an unknown func, a missing key or malformed JSON, so the game cannot tell
	 * a parse failure from a genuine false answer.
	 */
	public static boolean execBooleanTask(String jsonString) {
		Log.i("com.dorletor.vector", "-------- execBooleanTask --------");
		Log.i("com.dorletor.vector", "json data: " + jsonString);

		try {
			JSONObject jsonData = new JSONObject(jsonString);
			String func = jsonData.getString("func");

			if ("isNetworkAvailable".equals(func)) {
				return Utils.isNetworkAvailable(mContext);
			} else if ("isCN".equals(func)) {
				// Only the language code is compared, so zh_CN and zh_TW both count as Chinese.
				String language = Locale.getDefault().getLanguage();
				if ("zh".equals(language)) {
					System.out.println("中文环境");
				} else {
					System.out.println("非中文环境");
				}

				return "zh".equals(language);
			} else if ("isRefusedToURL".equals(func)) {
				return Utils.isRefusedToURL(mContext);
			} else if ("initShareIcon".equals(func)) {
				return initSharePicture();
			} else if ("isAudit".equals(func)) {
				return OnlineTaskHandler.isReview();
			} else if ("checkApp".equals(func)) {
				// checkApp also needs a top-level "packageName" field; if it is missing, a
				// JSONException is thrown and the method returns false.
				String packageName = jsonData.getString("packageName");
				return GameTaskHandler.getInstance().cheakApp(packageName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null for an unknown func or a JSON error; the version code comes back as its decimal
	 * string, so 12 becomes "12".
	 */
	public static String execStringTask(String jsonString) {
		Log.i("com.dorletor.vector", "-------- execStringTask --------");
		Log.i("com.dorletor.vector", "json data: " + jsonString);

		try {
			JSONObject jsonData = new JSONObject(jsonString);
			String func = jsonData.getString("func");

			if ("getDeviceId".equals(func)) {
				return Utils.getDeviceId(mContext);
			} else if ("getSDCardRootPath".equals(func)) {
				return Environment.getExternalStorageDirectory().getPath();
			} else if ("getVersionCode".equals(func)) {
				int versionCode = Utils.getVersionCode(mContext);
				return String.valueOf(versionCode);
			} else if ("getVersionName".equals(func)) {
				return Utils.getVersionName(mContext);
			} else if ("getChannel".equals(func)) {
				return Utils.getChannel(mContext);
			} else if ("getInterstitialKey".equals(func)) {
				return Utils.getInterstitialKey(mContext);
			} else if ("getBannerKey".equals(func)) {
				return Utils.getBannerKey(mContext);
			} else if ("getUMAPPKey".equals(func)) {
				return Utils.getMetaDataKey(mContext, "UMENG_APPKEY");
			} else if ("getPayChannel".equals(func)) {
				// getPayChannel and getPriorityPayChannel both query the "default" channel and so
				// return the same value.
				return PayManager.getInstance().getPayChannelString("default");
			} else if ("getOnlneData".equals(func)) {

				// Expects a shape like {"func":"getOnlneData","param":{"key":"..."}}; the func
				// name must match this exact spelling.
				JSONObject jsonObject = jsonData.getJSONObject("param");
				String key = jsonObject.getString("key");
				return OnlineTaskHandler.getOnlineString(key);
			} else if ("getPkgName".equals(func)) {
				return mContext.getPackageName();
			} else if ("getPriorityPayChannel".equals(func)) {
				return PayManager.getInstance().getPayChannelString("default");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void execTask(final String jsonString) {
		Log.i("com.dorletor.vector", "-------- execTask --------");
		Log.i("com.dorletor.vector", "json data: " + jsonString);

		// Returns at once; the parsed task runs about 50 ms later on the main thread, so JSON
		// errors are printed there and never reach the caller.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonData = new JSONObject(jsonString);
					String group = jsonData.getString("group");
					String func = jsonData.getString("func");
					// All three keys are read before the group is checked, so every group needs
					// them; a group other than common, ad or pay is ignored.
					JSONObject param = jsonData.getJSONObject("param");

					if ("common".equals(group)) {
						System.out.print("执行方法" + func);
						GameTaskHandler.getInstance()
								.execCommonTask(func, param);

					} else if ("ad".equals(group)) { // 广告行为
						AdTaskHandler.getInstance().execAdTask(func, param);

					} else if ("pay".equals(group)) { // 支付行为
						// Pay is the only group with a fallback, which shows a toast when no pay
						// handler instance exists.
						if (PayTaskHandler.getInstance() != null) {
							PayTaskHandler.getInstance().execPayTask(func,
									param);
						} else {
							Utils.showToast(mContext, "抱歉，暂时不支持支付");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}, 50);
	}


	/**
	 * Returns null until init has run.
	 */
	public static GameAgent getInstance() {
		return mGameAgent;
	}

	/**
	 * Only the first call stores the context and builds the instance; later calls return the
	 * existing instance and ignore their arguments.
	 */
	public static GameAgent init(Context context, Activity mainActivity) {
		if (mGameAgent == null) {
			mContext = context;
			mGameAgent = new GameAgent(context, mainActivity);
		}
		return mGameAgent;
	}

	/**
	 * Copies the bundled res/icon.png asset to com.dorletor.trouble2/icon.png under external
	 * storage, and only when that file is absent. It returns true when the file already exists or
	 * storage is not mounted, and false only after an IOException.
	 */
	private static Boolean initSharePicture() {
		// 拷贝icon到SD卡
		System.out.print("开始复制icon");
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdCard = Environment.getExternalStorageDirectory();

			InputStream inputStream = null;
			File file = null;
			try {
				file = new File(sdCard, "com.dorletor.trouble2/icon.png");
				if (!file.exists()) {
					inputStream = mContext.getAssets()
							.open("res/icon.png");
					// Commons IO creates the missing parent directory while opening the target
					// file.
					FileUtils.copyInputStreamToFile(inputStream, file);
					inputStream.close();
					System.out
							.println("copy file com.dorletor.trouble2/icon.png success.");
				}
			} catch (IOException e) {
				System.out
						.println("copy file com.dorletor.trouble2/icon.png error.");
				e.printStackTrace();
				return false;
			}
		} else {
			System.out.println("SD不存在");
		}
		return true;
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Tears down all three handlers; MainActivity.onDestroy calls this.
	 */
	public void destroy() {
		GameTaskHandler.getInstance().destroy();
		AdTaskHandler.getInstance().destroy();
		PayTaskHandler.getInstance().destroy();
	}

	@Override
	public void pause() {
		// Only the pay handler receives pause and resume.
		PayTaskHandler.getInstance().pause();
	}

	@Override
	public void resume() {
		PayTaskHandler.getInstance().resume();
	}

	@Override
	public void tickling(Object... params) {
		// The first parameter must be a String, or the cast throws.
		final String result = (String) params[0];
		// Carries the value onto the UI thread. The cast of mContext assumes init received the
		// Cocos2dx activity, as MainActivity provides. The game is notified only when the value
		// equals the string compared in run.
		class CallbackRunnable implements Runnable {

			public CallbackRunnable(String param) {
				this.result = param;
			}

			String result;

			@Override
			public void run() {
				if (result.equals("uemngSync")) {
					GameJNI.callFunc("umengFeedback", "{}");
				}
			}

		}
		((Cocos2dxActivity) mContext)
				.runOnUiThread(new CallbackRunnable(result));
	}

}
