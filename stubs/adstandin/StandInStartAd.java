package adstandin;

import android.os.Handler;
import android.os.Looper;

import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.StartFullAd;

/**
 * Stand-in for an ad platform's full-screen start ad (no ad network is reachable here): it is
 * "shown" for one second and then dismissed.
 */
public class StandInStartAd extends StartFullAd {

	@Override
	public boolean start(final AdListener listener) {
		listener.onDataResuest();
		listener.onShow();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				listener.onDismissed();
			}
		}, 1000);
		return true;
	}
}
