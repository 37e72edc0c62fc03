package adstandin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cymezo.dorletor.ad.Ad;
import cymezo.dorletor.ad.AdListener;

/**
 * Stand-in for an ad platform's interstitial adapter (no ad network is reachable here): shows a
 * plain dialog as the ad and reports through the AdListener it was given.
 */
public class StandInAd extends Ad {

	public StandInAd(Context context, AdListener listener) {
		super(context, listener);
		mAdListener.onDataResuest();
	}

	/** Called by GameApplication when the app starts. */
	public static void attachBaseContext(Application application, Context base) {
		Log.i("CymeZo", "StandIn ad attachBaseContext");
	}

	/** Called by GameApplication when the app starts. */
	public static void initSDK(Context context) {
		Log.i("CymeZo", "StandIn ad initSDK");
	}

	@Override
	public Boolean show() {
		if (!(mContext instanceof Activity)) {
			mAdListener.onError("no activity");
			return false;
		}
		new AlertDialog.Builder(mContext).setTitle("Ad").setMessage("Stand-in interstitial ad")
				.setPositiveButton("Open", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAdListener.onClick();
						mAdListener.onDismissed();
					}
				}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAdListener.onDismissed();
					}
				}).show();
		mAdListener.onShow();
		return true;
	}

	@Override
	public void destroy() {
	}
}
