/*
 * Interface only: an implementation receives a Context and an ActivityLifeCycle at init, then
 * takes activity results, feedback opening and sync requests.
 */
package cymezo.dorletor.other;

import android.content.Context;
import android.content.Intent;

import cymezo.dorletor.vector.ActivityLifeCycle;

/**
 * What the optional Umeng component loaded by UMengSDK offers.
 */
public interface UMengExtension {

	void initUMeng(Context context, ActivityLifeCycle alc);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void openFeedback();

	void sync();
}
