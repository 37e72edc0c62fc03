/*
 * Reads the extension class names once from an asset at app start and keeps them for
 * ExtensionHandler.
 */
package cymezo.dorletor.extension;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class names of the extensions, from the asset kengextension.config:
 * {"Extension":["full.class.Name", ...]}.
 */
public class ExtensionClassMapHandler {

	private static String[] mClassNames = new String[0];

	public static void init(Context context) {
		try {
			InputStream in = context.getAssets().open("kengextension.config");
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			// Any failure, from a missing asset to bad JSON or a missing "Extension" key, is
			// logged and keeps the previous list.
			JSONArray array = new JSONObject(new String(buffer, "UTF-8")).getJSONArray("Extension");
			String[] names = new String[array.length()];
			for (int i = 0; i < names.length; i++) {
				names[i] = array.getString(i);
				Log.i("CymeZo", "[E]" + names[i]);
			}
			// Assigned only after every entry has parsed, so a bad entry never leaves a partial
			// list.
			mClassNames = names;
		} catch (Exception e) {
			Log.e("CymeZo", "扩展配置文件无效");
		}
	}

	/**
	 * Empty before init() or when the config cannot be read.
	 */
	public static String[] getExtendsFullClassNames() {
		return mClassNames;
	}
}
