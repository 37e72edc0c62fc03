/*
 * Keeps a static map from platform names to fully qualified class names, filled by init from the
 * JSON asset kengpaysdk.config. Each top-level key becomes a platform name and its string value
 * becomes the class name. The map is null until init runs, so init must come before
 * getPayFullClassName or getSDKPlatformNames.
 */
package cymezo.dorletor.pay.factory;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cymezo.dorletor.general.RUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付平台名与支付类全名的映射
 */
public class PayClassMapControler{
	/**
	 * Each init call replaces this with a new map, so a second init drops the entries loaded
	 * earlier.
	 */
	private static Map<String, String> mPayFullClassName;

	private PayClassMapControler() {

	}

	public static String getPayFullClassName(String name) {
		return mPayFullClassName.get(name);
	}

	public static String[] getSDKPlatformNames() {
		String names = "";
		for (String cname : mPayFullClassName.keySet()) {
			names += cname + ",";
		}
		// Trims the trailing comma. An empty map still yields a one-element array holding an empty
		// string. Names come out in HashMap order, not file order.
		if(names.length() != 0) {
			names = names.substring(0, names.length() - 1);
		}
		return names.split(",");
	}

	public static void init(Context context) {
		mPayFullClassName = new HashMap<String, String>();
		JSONObject json = null;
		try {
			InputStream input = context.getResources().getAssets().open("kengpaysdk.config");
			int length = input.available();
			byte[] bytes = new byte[length];
			input.read(bytes);
			// The bytes are decoded as GB2312 before the check for a brace.
			String jsonStr = new String(bytes, "GB2312");
			// 非明文 JSON 时先解密
			if(jsonStr.indexOf("{") == -1) {
				jsonStr = RUtils.Decrypt(jsonStr);
			}
			json = new JSONObject(jsonStr);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If reading, decrypting or parsing fails, json stays null and the map stays empty.
		if(json != null) {
			for(Iterator<String> iter = json.keys(); iter.hasNext();) {
				String key = iter.next();
				try {
					String value = json.getString(key);
					mPayFullClassName.put(key, value);
					Log.i("CymeZo", "[P]" + key + ":" + value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e("CymeZo", "支付SDK配置不存在");
		}
	}
}
