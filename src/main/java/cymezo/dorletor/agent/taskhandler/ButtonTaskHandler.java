/*
 * Loads button ad definitions from a remote endpoint into a static map keyed by adKey, and turns a
 * tap on a key into one of three actions chosen by showType. init replaces the map at once and
 * fills it only from a 200 reply, so before then, or after any failure, getButton returns null and
 * event does nothing. Failures are only logged; no caller is notified.
 */
package cymezo.dorletor.agent.taskhandler;

import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import cymezo.dorletor.agent.activity.WebViewActivity;
import cymezo.dorletor.agent.taskhandler.data.ButtonData;
import cymezo.dorletor.apk.ApkHandler;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonTaskHandler {
	/**
	 * Holds the last 200 response body, parsed right after it is stored.
	 */
	private static JSONObject _data = null;
	private static Map<String, ButtonData> _map;

	public static ButtonData getButton(String key) {
		// Null before init has run.
		if (_map == null) {
			return null;
		}
		return _map.get(key);
	}

	public static Boolean hasButton(String key) {
		return getButton(key) != null;
	}

	public static void event(String key) {

		ButtonData bd = getButton(key);
		if (bd != null) {
			// 0 opens a hosted page with the image and link URL-encoded as query parameters, 1
			// opens jumpUrl directly, 2 shows a toast and downloads jumpUrl through ApkHandler;
			// any other value does nothing.
			switch (bd.showType) {
			case 0:
				WebViewActivity.openWebView(RUtils.getContext(), "http://api.sdkvendor.example/buttonAdImage/index.html?bannerImg=" + Uri.encode(bd.image) + "&jumpLink=" + Uri.encode(bd.jumpUrl));
				break;
			case 1:
				WebViewActivity.openWebView(RUtils.getContext(), bd.jumpUrl);
				break;
			case 2:
				RUtils.showLongToast(RUtils.getContext(), "正在处理，请稍后...");
				ApkHandler.download(bd.jumpUrl);
				break;
			}
		}
	}

	public static void init() {
		_map = new HashMap<String, ButtonData>();

		AsyncHttpClient client = new AsyncHttpClient();
		String url = API.getClientURL(client, "getButtonAd");
		if (OnlineTaskHandler.isCanDebug())
			Log.i("CymeZo", "初始化KengSDK按钮管理");

		// Sentinel for incomplete manifest config; the map stays empty.
		if (url.equals("error")) {
			Log.e("CymeZo", "AndroidManfest配置信息不完整");
			return;
		}

		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e("CymeZo", "按钮管理初始化失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200) {
					_data = response;
					try {
						JSONArray data = _data.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							ButtonData bd = new ButtonData(data.getJSONObject(i));
							// A duplicate adKey replaces the earlier entry, and a parse error
							// partway keeps the entries already put.
							_map.put(bd.adKey, bd);
							Log.i("CymeZo", "Button Add:" + bd.adKey);
						}
						Log.i("CymeZo", "按钮管理初始化结束");
					} catch (JSONException e) {
						Log.e("CymeZo", "按钮管理初始化异常");
						e.printStackTrace();
					}

				} else {
					Log.e("CymeZo", "按钮管理初始化失败，原因：格式错误");
				}
			}
		});
	}

}
