package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

/**
 * Stand-in for the EgamePay carrier billing SDK (no billing service is reachable here). Nothing is
 * ever charged: pay answers payFailed with -104 (the device is not on the carrier's network), or
 * -200 before init and -202 without a "toolsAlias". Only a test's own call to setPaysForTest(true)
 * makes pay answer paySuccess. exit shows a confirm dialog; moreGame shows a toast.
 */
public class EgamePay {

	private static final String TAG = "EgamePay";

	private static boolean sInitialized = false;
	private static boolean sPays = false;

	public static void init(Activity activity) {
		sInitialized = true;
		Log.i(TAG, "stand-in init for " + activity.getClass().getName());
	}

	/** For tests only: true makes later pay calls succeed, false (the default) fails them. */
	public static void setPaysForTest(boolean pays) {
		sPays = pays;
	}

	public static void pay(Activity activity, final Map<String, String> params, final EgamePayListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String alias = params == null ? null : params.get("toolsAlias");
				if (!sInitialized) {
					listener.payFailed(params, -200);
				} else if (alias == null || alias.isEmpty()) {
					listener.payFailed(params, -202);
				} else if (sPays) {
					Log.i(TAG, "pay " + alias + ": paid (test switch)");
					listener.paySuccess(params);
				} else {
					Log.i(TAG, "pay " + alias + ": not paid, no carrier billing here");
					listener.payFailed(params, -104);
				}
			}
		});
	}

	public static void exit(final Activity activity, final EgameExitListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("退出游戏")
						.setMessage("确定要退出游戏吗？")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.exit();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.cancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								listener.cancel();
							}
						})
						.show();
			}
		});
	}

	public static void moreGame(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "moreGame: no carrier game centre here");
				Toast.makeText(activity, "更多游戏：运营商游戏中心暂不可用", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
