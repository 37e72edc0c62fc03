/*
 * Connects Umeng analytics to the SDK extension lifecycle. onInit builds a config from the
 * manifest meta-data app key and channel, starts the agent and sets the secret key. onPause and
 * onResume pass session boundaries to MobclickAgent. userAction and onActivityResult do nothing
 * here.
 */
package com.dorletor.extend;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import cymezo.dorletor.extension.SdkExtension;
import cymezo.dorletor.general.RUtils;

public class Statistical extends SdkExtension {

	public Statistical(Context context) {
		super(context);
	}

	@Override
	protected void onInit() {

		Log.i("CymeZo", "umeng statisticaling");
		// The config, start and secret calls all read meta-data through RUtils, so the three keys
		// must be present in the manifest for the agent to be configured.
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(_context,
				RUtils.getMetaDataKey(_context, "UMENG_APPKEY"), RUtils.getMetaDataKey(_context, "KENG_CHANNEL"));
		MobclickAgent.startWithConfigure(config);
		MobclickAgent.setSecret(_context, RUtils.getMetaDataKey(_context, "UMENG_SECRET_KEY"));

	}

	@Override
	public void userAction(String tag, String subTag, String[] params) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onPause() {
		Log.i("CymeZo", "umeng statisticaling onPause");
		MobclickAgent.onPause(_context);
	}

	@Override
	public void onResume() {
		Log.i("CymeZo", "umeng statisticaling onResume");
		MobclickAgent.onResume(_context);
	}

}
