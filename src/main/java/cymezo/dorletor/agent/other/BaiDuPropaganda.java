/*
 * Singleton created on the first getInstance call that provides lifecycle and exit hooks: the init
 * methods only log, the pause and resume hooks do nothing, and exit logs the flag and answers
 * false.
 */
package cymezo.dorletor.agent.other;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The app's hook for the Baidu ad union. No Baidu SDK ships with this build, so it keeps the
 * state the SDK would use and shows nothing: exit never takes over.
 */
public class BaiDuPropaganda {
	private static BaiDuPropaganda mInstance;
	/**
	 * Only read by exit, for its log line.
	 */
	private Boolean mAvailable = false;

	public static BaiDuPropaganda getInstance() {
		if (mInstance == null) {
			mInstance = new BaiDuPropaganda();
		}
		return mInstance;
	}

	public void initApplication(Application application) {
		Log.i("CymeZo", "百度推广：未集成百度SDK");
	}

	public void initSplashActivity(Activity activity) {
		Log.i("CymeZo", "百度推广：启动页 " + activity);
	}

	/**
	 * Set from the review switch.
	 */
	public void setAvailable(Boolean available) {
		mAvailable = available;
	}

	public void onPause(Context context) {
	}

	public void onResume(Context context) {
	}

	public void pause(Context context) {
	}

	/**
	 * True when Baidu showed its own exit screen; without the SDK it never does.
	 */
	public Boolean exit(Context context) {
		Log.i("CymeZo", "百度推广退出：" + mAvailable);
		// Always false, whatever mAvailable holds.
		return false;
	}
}
