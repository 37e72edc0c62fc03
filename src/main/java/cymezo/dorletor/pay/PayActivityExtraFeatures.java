/*
 * Single callback receiving an activity's request code, result code and data Intent.
 */
package cymezo.dorletor.pay;

import android.content.Intent;

/**
 * For pay channels that need the activity's result.
 */
public interface PayActivityExtraFeatures {

	void result(int requestCode, int resultCode, Intent data);
}
