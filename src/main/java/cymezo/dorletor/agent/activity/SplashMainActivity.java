/*
 * Launch activity whose runActivity takes a target activity name. A replacement launch class is
 * chosen when the isInitAndGame or isInitUnicom rule holds and that class exists, and whether the
 * chosen class loads is logged. It then starts the guide page through startGuide, or the video
 * start page when the guide is skipped, and finishes itself.
 */
package cymezo.dorletor.agent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.agent.taskhandler.rules.RuleHandler;
import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;

/**
 *
 * 业务调用
 * 1.进入SplashMainActivity activity
 * 2.runActivity 检查启动活动，然后进入引导页或视频启动页
 *
 */
public class SplashMainActivity extends Activity {

	public static String packageName;
	public static String versionName;
	public static int versionCode;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void runActivity(String activity) {
		String customActivity = activity;
		// 满足规则且存在对应类时，改用运营商的启动活动
		if (RuleHandler.getRule("isInitAndGame")
				&& Utils.foundClass("cn.cmgame.billing.api.GameOpenActivity")) {
			customActivity = "cn.cmgame.billing.api.GameOpenActivity";
		}

		// Checked after the first rule, so when both rules hold and both classes exist the second
		// name wins.
		if (RuleHandler.getRule("isInitUnicom")
				&& Utils.foundClass("com.unicom.dcLoader.welcomeview")) {
			customActivity = "com.unicom.dcLoader.welcomeview";
		}
		try {
			System.out.println("初始化：开始启动活动");
			if (customActivity.equals("")) {
				if (OnlineTaskHandler.isCanDebug()) {
					Log.i("CymeZo", "初始化：直接进入默认新活动");
				}
			} else {
				if (Class.forName(customActivity) != null) {
					if (OnlineTaskHandler.isCanDebug()) {
						Log.i("CymeZo", "初始化：进入新活动" + customActivity);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			try {
				Class.forName(activity);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			if (OnlineTaskHandler.isCanDebug()) {
				Log.i("CymeZo", "初始化：活动不存在-" + e.getMessage() + "_"
						+ e.toString());
			}
		}


		/**
		 * 是否无开始页引导页()
		 */
		if (!startGuide(activity)) {
			// The cast requires RUtils.getContext() to be an Activity here, and startGuide has the
			// same need.
			Intent intent = new Intent(RUtils.getContext(), VideoStartActivity.class);
			((Activity) RUtils.getContext()).startActivity(intent);
		}
		finish();
	}


	/**
	 * 显示引导页活动
	 * 规则禁用、移动MM入口或已显示过时不显示
	 */
	public Boolean startGuide(String activity) {

		// The guide is skipped when is_DisableStartPage is set, when the KENG_CHANNEL meta-data
		// equals NANV_MM_logo, or when k_show_guide holds any value. Otherwise GuideActivity
		// starts with the target name in the "ac" extra and true is returned.
		if (RuleHandler.getRule("is_DisableStartPage")) {
			return false;
		} else if ("NANV_MM_logo".equals(RUtils.getMetaDataKey(mContext, "KENG_CHANNEL"))) {
			return false;
		} else if (ShareManager.getString("k_show_guide") != null) {
			return false;
		} else {
			Intent intent = new Intent(RUtils.getContext(), GuideActivity.class);
			intent.putExtra("ac", activity);
			((Activity) RUtils.getContext()).startActivity(intent);
		}
		return true;
	}
}
