/*
 * Keeps the extensions built in init in config order and passes each lifecycle call, user action
 * and exit request to them in that order. extension() reaches one extension's public method by
 * name through reflection. The list and the share callback are static and live until destroy.
 */
package cymezo.dorletor.extension;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cymezo.dorletor.share.ShareCallBack;

/**
 * Loads the extensions ExtensionClassMapHandler names and passes the SDK's events on to them.
 */
public class ExtensionHandler {

	private static List<SdkExtension> mExtensions = new ArrayList<SdkExtension>();

	private static ShareCallBack mShareCallBack;

	/**
	 * Builds each class ExtensionClassMapHandler read at app start through its (Context)
	 * constructor and initialises it. A class that is missing or cannot be built is logged and
	 * skipped.
	 */
	public static void init(Context context) {
		for (String className : ExtensionClassMapHandler.getExtendsFullClassNames()) {
			try {
				// Needs a public constructor that takes exactly a Context; a class that is not an
				// SdkExtension fails the cast inside the try and is skipped too.
				SdkExtension extension = (SdkExtension) Class.forName(className)
						.getConstructor(Context.class).newInstance(context);
				// onInit runs before the add, so an extension whose onInit throws is never added.
				extension.onInit();
				// A second init without destroy appends a second instance of each extension.
				mExtensions.add(extension);
				Log.i("CymeZo", "扩展已载入：" + className);
			} catch (Exception e) {
				Log.e("CymeZo", "扩展无法载入：" + className, e);
			}
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (SdkExtension extension : mExtensions) {
			extension.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void pause() {
		for (SdkExtension extension : mExtensions) {
			extension.onPause();
		}
	}

	public static void resume() {
		for (SdkExtension extension : mExtensions) {
			extension.onResume();
		}
	}

	public static void userAction(String tag, String subTag, String[] params) {
		for (SdkExtension extension : mExtensions) {
			extension.userAction(tag, subTag, params);
		}
	}

	/**
	 * Calls the public method of that name and argument count on the loaded extension of that
	 * class; logs and does nothing when the extension is not loaded.
	 */
	public static void extension(String className, String method, Object... args) {
		for (SdkExtension extension : mExtensions) {
			if (extension.getClass().getName().equals(className)) {
				for (Method m : extension.getClass().getMethods()) {
					// The first public method with that name and argument count is called,
					// inherited ones included. getMethods has no set order, so overloads with
					// equal counts may pick either. For example, extension("a.B", "share", x)
					// calls a one-argument share on the loaded a.B.
					if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
						try {
							m.invoke(extension, args);
						} catch (Exception e) {
							Log.e("CymeZo", "扩展调用失败：" + className + "." + method, e);
						}
						return;
					}
				}
				Log.e("CymeZo", "扩展没有该方法：" + className + "." + method);
				return;
			}
		}
		Log.i("CymeZo", "扩展未载入：" + className);
	}

	/**
	 * True when a loaded extension handled the exit.
	 */
	public static boolean exit() {
		for (SdkExtension extension : mExtensions) {
			// The first extension that answers true ends the loop; later ones are not asked.
			if (extension.exit()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Kept for a share extension, which reads it with getShareCallBack().
	 */
	public static void setShareCallBack(ShareCallBack callBack) {
		mShareCallBack = callBack;
	}

	public static ShareCallBack getShareCallBack() {
		return mShareCallBack;
	}

	public static void destroy() {
		mExtensions.clear();
		mShareCallBack = null;
	}
}
