/*
 * Plays a bundled start video over the given activity, then hands control to another activity
 * chosen from rules and from which classes can be loaded. showVideoStart stores the activity in
 * the static mContext, and runActivity later reads it, so showVideoStart must run first. When the
 * video ends, or is tapped while playing and skipping is allowed, the overlay is cleared.
 * runActivity is then called 500 ms later with the KENG_ACTIVITY metadata value. runActivity may
 * swap that name for one of two fixed class names, starts the class it loads with
 * FLAG_ACTIVITY_CLEAR_TOP, and finishes the current activity.
 */
package cymezo.dorletor.agent.taskhandler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorletor.agent.R;

import cymezo.dorletor.agent.taskhandler.rules.RuleHandler;
import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.general.ShareManager;

public class VideoTaskHandler {
	
	/**
	 * Set by showVideoStart; runActivity uses it to build the intent and to finish, so it must be
	 * non-null before runActivity runs.
	 */
	public static Activity mContext = null;
	/**
	 * Holds the VideoView while the overlay is shown; it is reset to null once the video ends or
	 * is skipped.
	 */
	public static VideoView videoView = null;
	
	public static void runActivity(String className) {
		String activityName = className;
		// Later assignments win: when both rules hold and both classes are found, the second name
		// replaces the first.
		if (RuleHandler.getRule("isInitAndGame") && Utils.foundClass("cn.cmgame.billing.api.GameOpenActivity")
				&& !"jidi".equals(Utils.getChannel(mContext)))
			activityName = "cn.cmgame.billing.api.GameOpenActivity";
		if (RuleHandler.getRule("isInitUnicom")
				&& Utils.foundClass("com.unicom.dcLoader.welcomeview"))
			activityName = "com.unicom.dcLoader.welcomeview";
		System.out.println("初始化：开始启动活动");
		Class activityClass = null;
		try {
			// With an empty name no class is loaded, and activityClass stays null.
			if (!activityName.equals("")) {
				activityClass = Class.forName(activityName);
				if (activityClass != null) {
					if (OnlineTaskHandler.isCanDebug())
						Log.i("CymeZo", "初始化：进入新活动" + activityName);
				}
			} else {
				if (OnlineTaskHandler.isCanDebug())
					Log.i("CymeZo", "初始化：直接进入默认新活动");
			}
		} catch (ClassNotFoundException e) {
			try {
				// If the chosen name fails to load, the name passed in is tried instead; if that
				// also fails, activityClass stays null.
				activityClass = Class.forName(className);
			} catch (ClassNotFoundException e2) {
				e2.printStackTrace();
			}
			if (OnlineTaskHandler.isCanDebug())
				Log.i("CymeZo", "初始化：活动不存在-" + e.getMessage() + "_" + e.toString());
		}
		// Without a class to go to, the launcher activity only finishes.
		if (activityClass != null) {
			Intent intent = new Intent(mContext, activityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
		// The current activity finishes even when no new activity was started.
		mContext.finish();
	}
	
	/**
	 * Returns true once the overlay work is queued on the UI thread, before the video has actually
	 * started; returns false when the checks block it and nothing is shown.
	 */
	public static Boolean showVideoStart(Activity context) {
		mContext = context;
		if (!OnlineTaskHandler.isReview() && !RuleHandler.getRule("is_DisableGameMessage")) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					final RelativeLayout layout = new RelativeLayout(mContext);
					mContext.addContentView(layout, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
					final Animation listAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim);
					layout.startAnimation(listAnim);
					mContext.getLayoutInflater().inflate(R.layout.video_show, layout);
					final VideoView video = (VideoView)layout.findViewById(R.id.videoView1);
					// Builds an android.resource URI from the package name and the raw start
					// resource id.
					video.setVideoURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.start));
					video.start();
					video.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							layout.removeAllViews();
							videoView = null;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									runActivity(Utils.getMetaDataKey(mContext, "KENG_ACTIVITY"));
								}
							}, 500);
						}
					});
					View skip = layout.findViewById(R.id.skipText);
					// Tapping anywhere on the layout skips the video when either the online value
					// or the stored flag is the string "true"; otherwise the skip label is hidden.
					if ("true".equals(OnlineTaskHandler.getOnlineString("video_start_skip"))
							|| "true".equals(ShareManager.getString("video_start_can_skip"))) {
						layout.setOnClickListener(new OnClickListener(){
							public void onClick(View arg0) {
								// Taps when the video is not playing are ignored.
								if (video.isPlaying()) {
									Log.i("CymeZo", "Video Skip");
									video.stopPlayback();
									layout.removeAllViews();
									videoView = null;
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											runActivity(Utils.getMetaDataKey(mContext, "KENG_ACTIVITY"));
										}
									}, 500);
								}
							}
						});
					} else {
						skip.setVisibility(View.GONE);
					}
					// The flag is written only after the skip check, so on the first run skipping
					// depends only on the online value; on later runs the stored flag allows it.
					ShareManager.updateKey("video_start_can_skip", "true");
					video.requestFocus();
					videoView = video;
				}
			});
			return true;
		} else {
			return false;
		}
	}
}
