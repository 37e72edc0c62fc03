/*
 * Parses a push payload as JSON and stores its "url" value in ShareManager under KENG_URL. Null
 * input does nothing. Malformed JSON or a missing "url" key throws a JSONException, which is
 * printed, and the stored value is left unchanged.
 */
package cymezo.dorletor.agent.util;

import android.util.Log;

import cymezo.dorletor.general.ShareManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTools {
	public static void paringJPushData(String str) {
		if (str != null) {
			try {
				Log.i("JPush", "解析" + str);
				JSONObject jo = new JSONObject(str);
				String url = jo.getString("url");
				if (url != null) {
					ShareManager.updateKey("KENG_URL", url);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
