/*
 * Central ad entry point for the game, a singleton made by init. initAD sets it up from the ad
 * alliance config and falls back to scene collections. It then serves interstitial, video and
 * start ads, and execAdTask routes named calls from the game. getInstance is null before init and
 * again after destroy.
 */
package cymezo.dorletor.agent.taskhandler;

import android.content.Context;
import android.util.Log;

import com.dorletor.agent.GameJNI;

import cymezo.dorletor.ad.ADCollection;
import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.AdRewarListener;
import cymezo.dorletor.ad.manager.VideoAdManager;
import cymezo.dorletor.ad.manager.WeightAdManger;
import cymezo.dorletor.listener.CommonCallListener;
import cymezo.dorletor.service.VideoAdService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告Task
 */
public class AdTaskHandler {
	private static AdTaskHandler mSingleAdTask;
	private Context mContext;
	/**
	 * Set only by initAD; initAd passes it to both managers, so it is null when initAd runs before
	 * initAD.
	 */
	private AdListener mAdListener;

	private AdTaskHandler(Context context) {
		mContext = context;
	}

	public static AdTaskHandler getInstance() {
		return mSingleAdTask;
	}

	public static AdTaskHandler init(Context context) {
		// A later init with another context keeps the first instance and its context.
		if (mSingleAdTask == null) {
			mSingleAdTask = new AdTaskHandler(context);
		}
		return mSingleAdTask;
	}

	/**
	 * The ad alliance config decides the platforms; when it cannot be had, the scene configs of
	 * the manifest or the given collections do. The video ball starts once the managers are up.
	 */
	public void initAD(final ADCollection adCollection, final ADCollection videoCollection, AdListener listener) {
		mAdListener = listener;
		AdvertisingAllianceHandler.init(new CommonCallListener() {

			@Override
			public void onSuccessful() {
				VideoAdService.start();
			}

			@Override
			public void onFailure() {
				// Each scene's collection comes from the alliance handler with the given
				// collection as fallback, keyed by that collection's scene key.
				initAd(AdvertisingAllianceHandler.getSceneAdCollection(adCollection.getSceneKey(), adCollection),
						AdvertisingAllianceHandler.getSceneAdCollection(videoCollection.getSceneKey(), videoCollection));
				VideoAdService.start();
			}
		});
	}

	public void initAd(ADCollection adCollection, ADCollection videoCollection) {
		WeightAdManger.getInstance().init(mContext, adCollection.toString(), mAdListener);
		VideoAdManager.getInstance().init(mContext, videoCollection.toString(), mAdListener);
	}

	public void setAdRewardListener(AdRewarListener listener) {
		VideoAdService.setListener(listener);
	}

	/**
	 * 插屏广告，跳过给定的广告平台
	 */
	public void showAd(String[] unShowAdNames) {
		WeightAdManger.getInstance().show(unShowAdNames);
	}

	/**
	 * 视频广告，奖励经由 AdRewarListener 交给游戏
	 */
	public void showVideoAd() {
		VideoAdManager.getInstance().show();
	}

	/**
	 * 开屏广告，结束后告诉游戏是否展示成功
	 */
	public void showStartAd(String adTag) {
		StartFullAdHandler.getInstance().resultOtherAd(adTag, new CommonCallListener() {

			@Override
			public void onSuccessful() {
				// The game gets the string "true" or "false", not a boolean.
				GameJNI.callFunc("startAdCallBack", "true");
			}

			@Override
			public void onFailure() {
				GameJNI.callFunc("startAdCallBack", "false");
			}
		});
	}

	/**
	 * Runs the method named by func with its values from param; an unknown func is only logged.
	 */
	public void execAdTask(String func, JSONObject param) throws JSONException, ClassNotFoundException {
		if ("showAd".equals(func)) {
			JSONArray names = param.optJSONArray("unShowAdNames");
			// A missing unShowAdNames array gives an empty list: {"unShowAdNames":["a","b"]} skips
			// a and b, and {} skips none.
			String[] unShowAdNames = new String[names == null ? 0 : names.length()];
			for (int i = 0; i < unShowAdNames.length; i++) {
				unShowAdNames[i] = names.getString(i);
			}
			showAd(unShowAdNames);
		} else if ("showVideoAd".equals(func)) {
			showVideoAd();
		} else if ("showStartAd".equals(func)) {
			// A missing adTag throws JSONException to the caller.
			showStartAd(param.getString("adTag"));
		} else {
			Log.w("CymeZo", "未知广告方法：" + func);
		}
	}

	public void destroy() {
		WeightAdManger.getInstance().destroy();
		// Clearing the singleton lets the next init build a fresh handler with a new context.
		mSingleAdTask = null;
	}
}
