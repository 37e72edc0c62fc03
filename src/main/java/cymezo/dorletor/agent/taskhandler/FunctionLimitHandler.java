/*
 * Turns the "data" object of a server JSON reply into on/off flags stored through ShareManager,
 * one flag per key.
 */
package cymezo.dorletor.agent.taskhandler;

import java.util.Iterator;

import cymezo.dorletor.general.ShareManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionLimitHandler {
	
	public static void init() {};
	
	private static void parsing(JSONObject json) {
		try {
			json = json.getJSONObject("data");
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String tag = keys.next();
				// Value 1 enables the tag and any other integer disables it; a non-integer value
				// throws and ends the loop, leaving later keys unapplied.
				int code = json.getInt(tag);
				ShareManager.applyRuningTag(tag, code == 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
