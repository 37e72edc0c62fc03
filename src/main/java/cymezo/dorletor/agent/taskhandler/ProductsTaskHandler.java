/*
 * Runs a two-step exchange for a code. A GET to the getProducts endpoint must return JSON holding
 * a "data" array. Then a GET to the exchange endpoint with the same code confirms the exchange.
 * State for the one exchange in progress lives in static fields, and the _isGet flag blocks a new
 * call until error or finish clears it. Every path ends in exactly one call to error or finish.
 */
package cymezo.dorletor.agent.taskhandler;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cymezo.dorletor.agent.activity.ExchangeActivity;
import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.event.ProductsListener;
import cymezo.dorletor.general.API;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsTaskHandler {

	private static Context _context;
	private static ProductsListener _listener;
	private static String _code;
	private static JSONObject _productsJson;
	/**
	 * Set from the start of products until error or finish runs. While it is set, later products
	 * calls only log a warning and return, and their listener is never called.
	 */
	private static Boolean _isGet = false;

	/**
	 * Every failure goes through here, so the listener hears about it and the busy flag is
	 * cleared for the next call.
	 */
	private static void error(int code, String msg) {

		_listener.onFailure(code, msg);
		_isGet = false;

	}

	private static void finish(int code, JSONObject data) {

		_listener.onFinish(code, data);
		_isGet = false;

	}

	// 开始兑换
	public static void products(Context context, String code,
			ProductsListener listener) {

		if (_isGet) {

			Log.w("CymeZo", "正在兑换中...");
			return;

		}

		// Set before any request goes out, so a second call made while these requests are pending
		// stops at the check above.
		_isGet = true;

		_context = context;
		_code = code;
		_listener = listener;

		AsyncHttpClient client = new AsyncHttpClient();
		String url = API.getClientURL(client, "getProducts");

		// A URL equal to "error" means the configuration is incomplete. That case ends with code
		// 505 and sends no request.
		if (url.equals("error")) {

			Log.e("CymeZo", "AndroidManfest配置信息不完整");
			Utils.showLongToast(_context, "AndroidManfest配置信息不完整");
			error(505, "AndroidManfest配置信息不完整");

		} else {

			if (OnlineTaskHandler.isCanDebug()) {

				Log.i("CymeZo", "GET " + url + "&code=" + _code);

			}

			client.get(url + "&code=" + _code, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable throwable) {

					Log.e("CymeZo", "兑换失败");
					error(508, "网络请求失败");

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

					// Cleared first so that a reply that fails to parse leaves null here and
					// selects the 504 branch, instead of reusing JSON from an earlier exchange.
					_productsJson = null;

					String value = new String(bytes);

					if (OnlineTaskHandler.isCanDebug()) {

						Log.i("CymeZo", "兑换数据：" + value);

					}

					try {
						_productsJson = new JSONObject(value);
					} catch (JSONException e) {
					}

					if (_productsJson == null) {

						// 抛出不可兑换
						error(504, "不存在可兑换物品");

					} else {

						try {

							// getJSONArray throws JSONException when "data" is missing or is not
							// an array, so the catch below handles those replies. Both routes end
							// with 504.
							if (_productsJson.getJSONArray("data") == null) {
								// 抛出不可兑换
								error(504, "不存在可兑换物品");
								return;
							}

						} catch (JSONException e) {

							// 抛出不可兑换
							error(504, "不存在可兑换物品");
							return;

						}

						// Only a reply holding a data array reaches the confirm request, and
						// _productsJson stays set so finish can return it.
						productsed();

					}

				}
			});

		}

	}

	// 确认兑换
	private static void productsed() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = API.getClientURL(client, "exchange");

		if (OnlineTaskHandler.isCanDebug()) {

			Log.i("CymeZo", "确定兑换完成");

		}

		if (url.equals("error")) {

			Log.e("CymeZo", "AndroidManfest配置信息不完整");
			Utils.showLongToast(_context, "AndroidManfest配置信息不完整");
			error(505, "AndroidManfest配置信息不完整");

		} else {

			if (OnlineTaskHandler.isCanDebug()) {

				Log.i("CymeZo", "GET " + url + "&code=" + _code);

			}

			// Sends the same code as the first request, read from the static field that products
			// set.
			client.get(url + "&code=" + _code, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable throwable) {

					Log.e("CymeZo", "兑换失败");
					error(508, "网络请求失败");

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					// Any status other than 200 is reported as 508.
					if (statusCode == 200) {

						if (OnlineTaskHandler.isCanDebug()) {

							Log.i("CymeZo", "确认兑换");

						}

						// Hands back the product JSON from the getProducts reply. This response's
						// body is ignored.
						finish(200, _productsJson);

					} else {

						Log.e("CymeZo", "兑换失败");
						error(508, "无效兑换操作");

					}

				}

			});

		}

	}

	public static void show(Context context, ProductsListener listener) {

		ExchangeActivity.show(context, listener);

	}

}
