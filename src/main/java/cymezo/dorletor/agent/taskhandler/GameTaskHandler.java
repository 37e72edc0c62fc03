/*
 * Game-facing entry point for app checks, sharing, feedback, statistics, announcements, pause and
 * exit, delegating to RUtils, ExtensionHandler, pay channel plugins and ad helpers. init must run
 * before getInstance returns anything, and destroy clears the instance again. exit tries handlers
 * in a fixed order (Baidu, the extension, the default pay channel's own exit, the preloaded exit
 * ad) and falls back to a press-twice rule. execCommonTask maps a function name plus JSON
 * parameters onto these same methods.
 */
package cymezo.dorletor.agent.taskhandler;

import android.content.Context;
import android.util.Log;

import cymezo.dorletor.agent.activity.ExitActivity;
import cymezo.dorletor.agent.activity.IpeakRecommendActivity;
import cymezo.dorletor.agent.other.BaiDuPropaganda;
import cymezo.dorletor.agent.taskhandler.rules.RuleHandler;
import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.extension.ExtensionHandler;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.pay.Pay;
import cymezo.dorletor.pay.PayExtraFeatures;
import cymezo.dorletor.pay.manager.PayManager;
import cymezo.dorletor.share.ShareCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameTaskHandler {
	private Context mContext;
	/**
	 * Cleared by destroy, so getInstance returns null until init runs again.
	 */
	private static GameTaskHandler mSingleCommonTaskHalder;
	
	/**
	 * Time in milliseconds of the last exit press that showed the hint; it starts at 0, so the
	 * first press always shows the hint.
	 */
	private long mTime;

	private GameTaskHandler(Context context) {
		mContext = context;
	}

	public static GameTaskHandler getInstance() {
		return mSingleCommonTaskHalder;
	}
	
	public static GameTaskHandler init(Context context) {
		if(mSingleCommonTaskHalder == null)
			mSingleCommonTaskHalder = new GameTaskHandler(context);
		return mSingleCommonTaskHalder;
	}

	/**
	 * 推出游戏时必需调用此方法，主要用来释放单例的内存
	 */
	public void destroy() {
		Log.i("CymeZo", "onDestroy");
		// Only the static reference is dropped; references already held elsewhere keep working.
		mSingleCommonTaskHalder = null;
	}
	
	public void setIsReview(Boolean isReview) {
		if (OnlineTaskHandler.isCanDebug()){
			Log.i("CymeZoEvent", "审核状态_" + (isReview ? "审核中" : "非审核中"));
		}
		//百度盟统计
		BaiDuPropaganda.getInstance().setAvailable(isReview);
	}
	
	/**
	 * 检查应用是否存在
	 */
	public Boolean cheakApp(String packageName) {
		Boolean isHave = RUtils.cheakApp(mContext, packageName);
		if (isHave) {
			Log.i("CymeZoEvent", "检查应用_应用" + packageName + "存在");
		} else {
			Log.i("CymeZoEvent", "检查应用_应用" + packageName + "不存在");
		}
		return isHave;
	}
	
	/**
	 * 启动应用
	 */
	public Boolean startApp(String packageName) {
		Boolean isDone = RUtils.startApplication(mContext, packageName);
		if (isDone) {
			Log.i("CymeZoEvent", "启动应用_应用" + packageName + "启动成功");
		} else {
			Log.i("CymeZoEvent", "启动应用_应用" + packageName + "启动失败");
		}
		return isDone;
	}
	
	/**
	 * 分享通用接口
	 * @param imageUrl
	 * @param title
	 * @param des
	 * @param url
	 * @param weChatUrl
	 */
	public void share(String imageUrl, String title, String des, String url, String weChatUrl) {
		ExtensionHandler.extension("com.dorletor.extend.umeng.UMengShare", "share", imageUrl, title, des, url, weChatUrl);
	}
	
	/**
	 * 加载分享回调接口
	 * @param callBack
	 */
	public void setShareCallBack(ShareCallBack callBack) {
		ExtensionHandler.setShareCallBack(callBack);
	}
	
	/**
	 * 意见反馈通用接口
	 */
	public void feedback() {
		ExtensionHandler.extension("com.dorletor.extend.umeng.UMengFeedback", "feedback");
	}
	
	/**
	 * 游戏失败统计
	 */
	public void gameOver() {
		gameOver(null);
	}
	
	public void gameOver(String level) {
	}
	
	/**
	 * 游戏胜利统计
	 */
	public void gameWin() {
		gameWin(null);
	}
	
	public void gameWin(String level) {
	}
	
	/**
	 * 更多游戏统计
	 */
	public Boolean moreGame() {
		// The default pay channel gets the first chance to show its own page when its plugin
		// implements PayExtraFeatures.
		String channel = PayManager.getInstance().getPayChannelString("default");
		Pay pay = PayManager.getInstance().getPayAtName(channel);
		Boolean done = false;
		if(pay instanceof PayExtraFeatures) {
			done = ((PayExtraFeatures) pay).openMoreGame();
			if (done) {
				RUtils.udPlusStatistical("更多游戏查看", "来源:" + channel);
				Log.i("CymeZoEvent", "更多游戏_" + channel + "更多游戏模块");
			}
		}
		// Falls back to the in-house recommendation activity when the channel lacks extra features
		// or declines; the method returns true in every case.
		if(!done) {
			RUtils.udPlusStatistical("更多游戏查看", "来源:自家");
			Log.i("CymeZoEvent", "更多游戏_坑爹游戏更多游戏模块");
			IpeakRecommendActivity.open(mContext);
		}
		
		return true;
	}
	
	/**
	 * 公告统计
	 */
	public void openAnnouncement() {
		String url = ShareManager.getString("announcement");
		// A null or empty stored value counts as no announcement.
		if(url == null || "".equals(url)) {
			RUtils.showLongToast(mContext, "暂无内容，请稍后再试");
			Log.i("CymeZoEvent", "公告查看_暂无可用公告");
		}else {
			IpeakRecommendActivity.open(mContext, "notice", url);
			RUtils.udPlusStatistical("公告查看", "公告地址:" + url);
			Log.i("CymeZoEvent", "公告查看_公告地址:" + url);
		}
	}
	
	/**
	 * 游戏暂停时必需调用此方法
	 */
	public void pause() {
		if (OnlineTaskHandler.isCanDebug()){
			Log.i("CymeZoEvent", "暂停接口_游戏暂停");
		}
		//百度盟统计
		BaiDuPropaganda.getInstance().pause(mContext);
	}
	
	public void exit() {
		exit("再轻轻按一次退出");
	}
	
	/**
	 * 退出接口
	 * @param buttonStr 二次点击退出时的提示语
	 */
	public void exit(String buttonStr) {
		if (OnlineTaskHandler.isCanDebug()){
			Log.i("CymeZo","exit");
		}
		//百度盟统计
		if (BaiDuPropaganda.getInstance().exit(mContext)){
			return;
		}
		//使用拓展
		if (ExtensionHandler.exit()) {
			return;
		}
		
		// When PayTaskHandler has no instance the lookup is skipped, so no third-party exit is
		// tried.
		Pay pay = PayTaskHandler.getInstance() == null ? null : PayManager.getInstance().getPayAtName(PayManager.getInstance().getPayChannelString("default"));
		Boolean isDone = false;
		if(pay instanceof PayExtraFeatures) {
			// The isDisableThirdPartyExit rule turns the channel exit off even when the plugin
			// offers one.
			if(!RuleHandler.getRule("isDisableThirdPartyExit")) {
				isDone = ((PayExtraFeatures) pay).exit();
			}
		}
		
		if(isDone) {
			Log.i("CymeZo", "第三方退出接口：" + pay);
		}else {
			Log.i("CymeZo", "退出接口不存在第三方可使用方法，或被禁用");
		}
		if (!isDone) {
			
			// A loaded exit ad takes precedence over the press-twice rule.
			if (ExitTaskHandler.getInstance().isLoaded()){
				ExitActivity.open(mContext);
			}else {
				long now = System.currentTimeMillis();
				// A second press within 3000 ms closes the app. For example, presses at 10000 and
				// 12500 differ by 2500 and close it, while a press at 14000 after the first shows
				// the hint again and resets mTime; Math.abs also covers a clock that moved
				// backwards.
				if (Math.abs(now - mTime) < 3000){
					RUtils.close(mContext);
				}else{
					Utils.showLongToast(mContext, buttonStr);
					mTime = now;
				}
			}
		}
	}

	/**
	 * Runs the method named by func with its values from param; an unknown func is only logged.
	 */
	public void execCommonTask(String func, JSONObject param) throws JSONException {
		// getString throws JSONException for a missing key, so startApp and share need every key,
		// while gameOver and gameWin use optString and accept a missing level.
		if ("startApp".equals(func)) {
			startApp(param.getString("pkgName"));
		} else if ("share".equals(func)) {
			share(param.getString("imageUrl"), param.getString("title"), param.getString("des"),
					param.getString("url"), param.getString("weChatUrl"));
		} else if ("feedback".equals(func)) {
			feedback();
		} else if ("gameOver".equals(func)) {
			gameOver(param.optString("level", null));
		} else if ("gameWin".equals(func)) {
			gameWin(param.optString("level", null));
		} else if ("moreGame".equals(func)) {
			moreGame();
		} else if ("openAnnouncement".equals(func)) {
			openAnnouncement();
		} else if ("pause".equals(func)) {
			pause();
		} else if ("exit".equals(func)) {
			// Without buttonStr the default double-press hint is used.
			if (param.has("buttonStr")) {
				exit(param.getString("buttonStr"));
			} else {
				exit();
			}
		} else {
			Log.w("CymeZo", "未知通用方法：" + func);
		}
	}
}
