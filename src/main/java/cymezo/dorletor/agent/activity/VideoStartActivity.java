/*
 * Tries the start video and, when none is played, goes straight to the activity named by the
 * manifest's KENG_ACTIVITY meta-data.
 */
package cymezo.dorletor.agent.activity;

import android.app.Activity;
import android.os.Bundle;

import cymezo.dorletor.agent.taskhandler.VideoTaskHandler;
import cymezo.dorletor.agent.util.Utils;

/**
 * 视频启动页：播放开始视频，播完或跳过后进入 KENG_ACTIVITY
 */
public class VideoStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// showVideoStart 先设置 VideoTaskHandler.mContext，不播放时直接进入游戏
		if (!VideoTaskHandler.showVideoStart(this)) {
			VideoTaskHandler.runActivity(Utils.getMetaDataKey(this, "KENG_ACTIVITY"));
		}
	}
}
