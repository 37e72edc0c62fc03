/*
 * Finds the province name for the device and caches it under the "provinces" key in ShareManager.
 * When that key already holds a value, init answers at once from the cache. Otherwise it fetches
 * the public IP, then fetches region data for that IP, and paring decodes, stores and reports the
 * result. The static listener gets code 0 with the province name, or code 1 with a message.
 */
package cymezo.dorletor.agent.taskhandler;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import cymezo.dorletor.general.API;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.listener.ProvincesCallListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Provinces {

	/**
	 * Shared by every callback. A later init call replaces it, so replies still pending from an
	 * earlier call go to the newest listener.
	 */
	static ProvincesCallListener mListener;

	public static void init(ProvincesCallListener listener) {

		mListener = listener;

		if (isInit()) {

			if (mListener != null) {

				mListener.call(0, getProvincesName());

			}

		} else {

			AsyncHttpClient client = new AsyncHttpClient();

			String url = API.getIPUrl();

			if (OnlineTaskHandler.isCanDebug()) {

				Log.i("CymeZo", "初始化IP");

			}

			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable throwable) {

					Log.e("CymeZo", "IP获取失败");

					if (mListener != null) {

						mListener.call(1, "网络异常");

					}

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

					String value = new String(bytes);

					Log.i("CymeZo", "IP：" + value);

					String[] parts = value.split("\\.");

					if (parts.length == 4) {

						initProvinces(value);

					} else {

						mListener.call(1, "无效IP");

					}

				}
			});

		}

	}

	public static void initProvinces(String ip) {

		AsyncHttpClient client = new AsyncHttpClient();

		String url = API.getProvincesUrl(ip);

		if (OnlineTaskHandler.isCanDebug()) {

			Log.i("CymeZo", "初始化省份");

		}

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {

				Log.e("CymeZo", "省份获取失败");

				if (mListener != null) {

					mListener.call(1, "网络异常");

				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

				String value = new String(bytes);

				Log.i("CymeZo", "省份：" + value);

				Provinces.paring(value);

			}
		});

	}

	private static boolean isInit() {

		// Only a null from ShareManager counts as not initialised and sends init to the network.
		return ShareManager.getString("provinces") != null;

	}

	public static String getProvincesName() {

		return ShareManager.getString("provinces");

	}

	private static void paring(String value) {

		try {

			Log.i("CymeZo", "数据" + value);

			JSONObject json = new JSONObject(value);

			// getJSONObject and getString throw JSONException when data or region is absent, and
			// that lands in the parse-failure branch below.
			JSONObject data = json.getJSONObject("data");

			// The region text is encoded and decoded with the two charset names shown. If either
			// name is unsupported, UnsupportedEncodingException is thrown and reported as code 1.
			String provinces = new String(data.getString("region").getBytes(
					"UTF-16"), "Unicode");

			Log.i("CymeZo", "省份：" + provinces);

			// Stored before the listener is told, so a later init finds the cache and skips both
			// requests.
			ShareManager.updateKey("provinces", provinces);

			if (mListener != null) {

				mListener.call(0, provinces);

			}

		} catch (JSONException e) {

			Log.e("CymeZo", "省份数据无法解析");

			if (mListener != null) {

				mListener.call(1, "无法解析");

			}

		} catch (UnsupportedEncodingException e) {

			Log.e("CymeZo", "转码解析错误");

			if (mListener != null) {

				mListener.call(1, "无法解析");

			}

		}

	}
}
