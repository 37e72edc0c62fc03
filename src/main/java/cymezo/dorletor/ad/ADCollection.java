/*
 * Collects name and weight entries for one ad scene as a JSON array; toString gives the text the
 * ad managers take, and initAd hands the collection to AdTaskHandler.
 */
package cymezo.dorletor.ad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cymezo.dorletor.agent.taskhandler.AdTaskHandler;

/**
 * The ad platforms of one scene with their weights, in the [{"name":..,"weight":..}] form the ad
 * managers read.
 */
public class ADCollection {
	private String mSceneKey;
	private JSONArray mConfig = new JSONArray();

	public ADCollection() {
		this("default");
	}

	public ADCollection(String sceneKey) {
		mSceneKey = sceneKey;
	}

	public String getSceneKey() {
		return mSceneKey;
	}

	public void pushADConfig(String name, int weight) {
		try {
			// Entries are appended in call order and a repeated name is not merged: "a",3 then
			// "b",1 gives [{"name":"a","weight":3},{"name":"b","weight":1}].
			mConfig.put(new JSONObject().put("name", name).put("weight", weight));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Brings up the interstitial and video managers with this collection's platforms.
	 */
	public void initAd() {
		// Needs AdTaskHandler.init to have run, because getInstance is null before that; this
		// collection serves as both the interstitial and the video list.
		AdTaskHandler.getInstance().initAd(this, this);
	}

	@Override
	public String toString() {
		return mConfig.toString();
	}
}
