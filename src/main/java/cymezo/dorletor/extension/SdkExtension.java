/*
 * Base of a pluggable SDK extension: it keeps the context it was built with and answers the
 * lifecycle, result, user action and exit calls passed on by ExtensionHandler.
 */
package cymezo.dorletor.extension;

import android.content.Context;
import android.content.Intent;

/**
 * Base of an extension named in kengextension.config. ExtensionHandler builds it through its
 * (Context) constructor, calls onInit() once and passes on the events below.
 */
public abstract class SdkExtension {

	protected Context _context;

	public SdkExtension(Context context) {
		_context = context;
	}

	/**
	 * Called once right after construction; throwing here keeps the extension out of the loaded
	 * list.
	 */
	protected abstract void onInit();

	/**
	 * A user action to report, e.g. a custom event with its labels.
	 */
	public abstract void userAction(String tag, String subTag, String[] params);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onPause();

	public abstract void onResume();

	/**
	 * True when the extension handles the exit itself; none does by default.
	 */
	public boolean exit() {
		return false;
	}
}
