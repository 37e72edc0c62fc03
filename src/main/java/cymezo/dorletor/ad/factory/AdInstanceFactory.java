/*
 * Builds ad platform objects from class names by reflection and returns null whenever building
 * fails.
 */
package cymezo.dorletor.ad.factory;

import android.content.Context;
import android.util.Log;

import cymezo.dorletor.ad.Ad;
import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.StartFullAd;
import cymezo.dorletor.ad.VideoAd;

/**
 * 广告SDK工厂
 */
public class AdInstanceFactory {
	private AdInstanceFactory() {
	}

	/**
	 * Returns null when the class is missing or cannot be built, like PayInstanceFactory.
	 */
	private static Object newInstance(String className, Object... args) {
		try {
			// getConstructors()[0] is the first public constructor in no set order, so a class
			// needs exactly one; when there is none, the index error is caught and null is
			// returned. The casts below are outside the try, so an object of the wrong type throws
			// ClassCastException.
			return Class.forName(className).getConstructors()[0].newInstance(args);
		} catch (Exception e) {
			Log.e("CymeZo", "广告实例无法创建：" + className + " " + e);
			return null;
		}
	}

	public static Ad newAdInstance(Context context, String className, AdListener listener) {
		return (Ad) newInstance(className, context, listener);
	}

	public static VideoAd newVideoAdInstance(Context context, String className, AdListener listener) {
		return (VideoAd) newInstance(className, context, listener);
	}

	public static StartFullAd newStartFullAdInstance(String className) {
		return (StartFullAd) newInstance(className);
	}
}
