package adstandin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.VideoAd;
import cymezo.dorletor.service.VideoAdService;

/**
 * Stand-in for an ad platform's video adapter (no ad network is reachable here): the "video"
 * plays for one second, then completes and hands out the reward through VideoAdService.reward.
 */
public class StandInVideoAd extends VideoAd {

	public StandInVideoAd(Context context, AdListener listener) {
		super(context, listener);
	}

	@Override
	public Boolean show() {
		mAdListener.onShow();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				VideoAdService.reward();
				mAdListener.onDismissed();
			}
		}, 1000);
		return true;
	}

	@Override
	public void destroy() {
	}
}
