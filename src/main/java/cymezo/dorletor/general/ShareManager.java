/*
 * Wraps one private SharedPreferences file in static methods, and init() must run before the
 * others. Before init(), reads return null and writes are logged and dropped. Writes use commit(),
 * so the value is on disk when the call returns, and a null value deletes the key.
 */
package cymezo.dorletor.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Key/value store of the SDK (stored online values, flags, cached JSON) in SharedPreferences.
 */
public class ShareManager {

	private static final String NAME = "cymezo";

	private static SharedPreferences mPreferences;

	public static void init(Context context) {
		// A later call replaces the handle; every method reads and writes this single file.
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key is absent or before init().
	 */
	public static String getString(String key) {
		if (mPreferences == null) {
			return null;
		}
		return mPreferences.getString(key, null);
	}

	/**
	 * 保存数据，value为null时删除该键
	 */
	public static void updateKey(String key, String value) {
		if (mPreferences == null) {
			Log.e("CymeZo", "ShareManager未初始化：" + key);
			return;
		}
		if (value == null) {
			mPreferences.edit().remove(key).commit();
		} else {
			mPreferences.edit().putString(key, value).commit();
		}
	}

	/**
	 * Stores a function limit flag as "true" or "false", the text its readers compare with.
	 */
	public static void applyRuningTag(String tag, boolean isRuning) {
		// Goes through updateKey, so the same init() rule applies and the flag is committed at
		// once.
		updateKey(tag, String.valueOf(isRuning));
	}
}
