/*
 * Holds one button's fields read from a JSON object. Every key is required: on the first missing
 * or mistyped key the exception is printed, and that field and all later ones keep their defaults
 * of null or 0.
 */
package cymezo.dorletor.agent.taskhandler.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonData {
	
	public String adKey;
	public String content;
	public String contentEn;
	public String jumpUrl;
	public String buttonIcon;
	public String image;
	public int buttonType;
	public int showType;
	
	public ButtonData(JSONObject jData) {
		try {
			adKey = jData.getString("adKey");
			content = jData.getString("content");
			contentEn = jData.getString("contentEn");
			jumpUrl = jData.getString("jumpUrl");
			buttonIcon = jData.getString("buttonIcon");
			image = jData.getString("image");
			buttonType = jData.getInt("buttonType");
			showType = jData.getInt("showType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
