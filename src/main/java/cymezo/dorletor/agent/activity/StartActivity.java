/*
 * Splash screen that sets up RUtils and API, loads start-ad and guide data, and then loads online
 * parameters; the switch to the next screen happens outside this method.
 */
package cymezo.dorletor.agent.activity;

import android.os.Bundle;

import com.dorletor.agent.R;

import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.agent.taskhandler.StartFullAdHandler;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;

/**
 * 启动页：载入在线参数，定时器到时后 runActivity 进入引导页或视频启动页
 */
public class StartActivity extends SplashMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);

		// RUtils comes first; API falls back to its context when API's own context is unset.
		RUtils.init(this);
		API.init(this);

		// 启动广告数据与引导页下载数据
		StartFullAdHandler.getInstance().init();
		StartFullAdHandler.getInstance().guideData();

		OnlineTaskHandler.loadOnlineData(this);
	}
}
