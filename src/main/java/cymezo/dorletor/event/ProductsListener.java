/*
 * Reports a products request: failure with a code and message, or finish with a code and JSON.
 */
package cymezo.dorletor.event;

import org.json.JSONObject;

public interface ProductsListener {

	void onFailure(int code, String message);

	void onFinish(int code, JSONObject dic);
}
