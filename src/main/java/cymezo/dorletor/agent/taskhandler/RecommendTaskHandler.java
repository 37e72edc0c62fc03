/*
 * Fetches the recommendation list, then walks its data array one item at a time. For each item it
 * adds a local icon path and an install state, and downloads the icon if it is not yet on disk.
 * The walk is a chain of loadAssets calls driven by the static _index. A cached icon recurses
 * directly, while an uncached one recurses from its download callback. Items are edited in place
 * inside _object, and once the walk passes the last item the listener receives the whole annotated
 * JSON with code 200.
 */
package cymezo.dorletor.agent.taskhandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.event.RecommendListener;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.BitmapDataHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐墙信息并加载资源
 */
@SuppressLint("SdCardPath")
public class RecommendTaskHandler {

	private static Context _context;
	private static RecommendListener _listener;
	private static JSONObject _object;
	/**
	 * Position of the next item to process. init resets it to 0 so each load starts at the first
	 * item.
	 */
	private static int _index = 0;

	/**
	 * Icon URL of the item whose download is in flight. The chain starts no other download until
	 * that callback runs, so the callback still sees this item's URL when saving.
	 */
	private static String _loadimg = null;

	// 初始化获取数据，并装载元素
	public static void init(Context context, RecommendListener listener) {

		_context = context;
		_listener = listener;
		_index = 0;

		AsyncHttpClient client = new AsyncHttpClient();
		String url = API.getClientURL(client, "getRecommends");

		if (url.equals("error")) {

			Log.e("CymeZo", "AndroidManfest配置信息不完整");
			Utils.showLongToast(_context, "AndroidManfest配置信息不完整");
			_listener.onFailure("AndroidManfest配置信息不完整");

		} else {

			client.get(url, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {

					Log.e("CymeZo", "推荐墙初始化失败");
					_listener.onFailure("推荐墙初始化失败");

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Failures that carry a JSON body are passed to the string overload, so both
					// kinds report the same message.
					onFailure(statusCode, headers, (String) null, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] head, JSONObject json) {

					// Only 200 starts loading the icons.
					if (statusCode == 200) {

						if (OnlineTaskHandler.isCanDebug()) {

							Log.i("CymeZo", "推荐墙开始加载资源");

						}

						_object = json;

						loadAssets();

					} else {

						_listener.onFailure("推荐墙初始格式出错");

					}

				}

			});

		}

	}

	// 加载资源
	private static void loadAssets() {

		// 获得所有的元素
		try {

			JSONArray datas = _object.getJSONArray("data");

			// 是否添加完毕
			if (_index < datas.length()) {

				JSONObject json = datas.getJSONObject(_index);

				// 图片url
				_loadimg = json.getString("icon");

				// 替换地址
				json.put("iconUrl", BitmapDataHandler.getFilePath(_loadimg));

				String projectKey = json.getString("projectKey");

				// Stays 0 unless GameTaskHandler reports projectKey as installed, which gives 1.
				// An installed key equal to this application's package name gets -1 instead.
				int state = 0;

				// 安装状态
				if (GameTaskHandler.getInstance().cheakApp(projectKey)) {

					state = 1;

					// 开启状态
					if (projectKey.equals(_context.getApplicationContext()
							.getPackageName())) {

						state = -1;

					}

				}

				json.put("state", state);

				if (BitmapDataHandler.isExis(_loadimg)) {

					_index++;
					// The icon is already on disk, so the walk advances and continues at once
					// without a request.
					loadAssets();

				} else {

					AsyncHttpClient client = new AsyncHttpClient();

					client.get(_loadimg, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] header,
								byte[] bytes, Throwable throwable) {

							Log.i("CymeZo", "无法加载推荐资源");
							throwable.printStackTrace();
							// The item keeps its icon path without a file; the next item follows.
							loadAssets();

						}

						@Override
						public void onSuccess(int statusCode, Header[] head,
								byte[] bytes) {

							if (statusCode == 200) {

								BitmapDataHandler.saveToPNG(
										BitmapFactory.decodeByteArray(bytes, 0,
												bytes.length), _loadimg);

								loadAssets();

							} else {

								Log.i("CymeZo", "无法加载推荐资源");
								loadAssets();

							}

						}

					});

					// Runs right after the download starts and before its callback. The loadAssets
					// call made from the callback, on success or failure, therefore already
					// targets the next item.
					_index++;

				}

			} else {

				if (OnlineTaskHandler.isCanDebug()) {

					Log.i("CymeZo", "推荐墙加载完毕");

				}

				// Reached once _index passes the last item, including at once when data is empty.
				_listener.onFinish(200, _object);

			}

		} catch (JSONException e) {

			// Any JSONException in the walk stops it here, such as a missing data array, an item
			// without icon or projectKey, or a failed put. onFinish is then not called.
			Log.e("CymeZo", "推荐墙无Data数据");
			_listener.onFailure("推荐墙无Data数据");

		}

	}

}
