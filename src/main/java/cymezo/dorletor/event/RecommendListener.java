/*
 * Reports a recommendation request: failure with a message, or finish with a code and JSON.
 */
package cymezo.dorletor.event;

import org.json.JSONObject;

public interface RecommendListener {

	void onFailure(String message);

	void onFinish(int code, JSONObject object);
}
