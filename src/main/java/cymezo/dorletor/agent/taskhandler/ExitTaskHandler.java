/*
 * Fetches an exit-ad description from the server, keeps it with an optional decoded image, and
 * acts on it when the user taps the ad. init builds the single instance, and the constructor
 * starts load at once. load's JSON callback stores the TaskData and, for type 2, chains into
 * loadImage, which sets the loaded flag only after an image response arrives; every other type
 * counts as loaded straight away. Callers such as the exit flow check isLoaded before showing the
 * ad, and open then either downloads or shows a web page depending on the task data.
 */
package cymezo.dorletor.agent.taskhandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.apk.ApkHandler;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.TaskData;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitTaskHandler {
	/**
	 * Null until init runs, so getInstance returns null before that.
	 */
	private static ExitTaskHandler mSingle;
	private Context mContext;
	private Bitmap _bitmap;
	/**
	 * Set true by the network callbacks once the ad, and its image when one is needed, is ready;
	 * isLoaded reads it together with _data.
	 */
	private Boolean _isLoaded = false;
	private TaskData _data;
	
	private ExitTaskHandler(Context context){
		this.mContext = context;
		this.load();
	}

	public static ExitTaskHandler getInstance() {
		return mSingle;
	}

	/**
	 * Only the first call's context is kept; later calls return the existing instance unchanged.
	 */
	public static ExitTaskHandler init(Context context) {
		if (mSingle == null) {
			mSingle = new ExitTaskHandler(context);
		}
		return mSingle;
	}
	
	public Bitmap getBitmap(){
		return this._bitmap;
	}
	
	public JSONObject getData(){
		return null == this._data ? null : this._data.getData();
	}
	
	public Boolean isLoaded(){
		// Reports false while no response has been stored, whatever the flag holds.
		return null == this.getData() ? false : this._isLoaded;
	}

	/*
	 * 退出广告加载
	 */
	public void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = API.optimizationPath(API.getClientURL(client, "getExitAd"));
		Log.i("CymeZo", "退出广告加载");
		// A result of "error" is treated as incomplete manifest configuration: the user gets a
		// toast and no request is sent.
		if (url.equals("error")) {
			Log.e("CymeZo", "AndroidManfest配置信息不完整");
			Utils.showLongToast(mContext, "AndroidManfest配置信息不完整");
		} else {
			AsyncHttpResponseHandler handler = new JsonHttpResponseHandler() {
				public void onSuccess(int code, Header[] h, JSONObject response) {
					if (code == 200) {
						Log.i("CymeZo", "退出广告：" + response.toString());
						_data = new TaskData(response);

						// -1 remains if getType throws, so an unreadable type takes the else
						// branch and marks the ad loaded without an image.
						int type = -1;
						try {
							type = _data.getType();
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						// Type 2 needs an image, so loaded is deferred until loadImage's success
						// callback.
						if (type == 2) {
							try {
								Log.i("CymeZo", "开始加载退出资源");
								loadImage(_data.getImageUrl());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							_isLoaded = true;
						}
					} else {
						Log.e("CymeZo", "退出广告请求失败，原因：格式错误");
					}
				}

				@Override
				public void onFailure(int code, Header[] h, String r, Throwable e) {
					super.onFailure(code, h, r, e);
					Log.e("CymeZo", "退出广告请求失败，原因：无法请求网络");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Routes JSON-bodied failures to the String overload so both kinds log the
					// same message.
					onFailure(statusCode, headers, (String) null, throwable);
				}
			};
			client.get(url, handler);
		}
	}

	public void loadImage(String url) {
		Log.i("CymeZo", "加载广告资源");
		AsyncHttpClient client = new AsyncHttpClient();
		// Adds a random query value, using "&" when a query already exists; "a.png" becomes
		// "a.png?Math=0.42…" and "a.png?x=1" becomes "a.png?x=1&Math=0.42…".
		String realUrl = url + (url.indexOf("?") == -1 ? "?" : "&") + "Math=" + Math.random();
		// An already-decoded bitmap is kept and no new request is made.
		if (_bitmap != null) {
			Log.i("CymeZo", "广告资源加载完毕");
		} else {
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int code, Header[] h, byte[] body) {
							if (code == 200) {
								_bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
								Log.i("CymeZo", "广告资源加载完毕");
								_isLoaded = true;
							} else {
								Log.i("CymeZo", "无法加载广告资源");
							}
						}

						public void onFailure(int code, Header[] h, byte[] body,
								Throwable e) {
							Log.i("CymeZo", "无法加载广告资源");
							e.printStackTrace();

						}
					};
			client.get(realUrl, handler);
		}

	}

	public void open() {
		// Nothing to act on until load's callback has stored a response.
		if(this._data == null) return;
		// Download tasks go to ApkHandler; all other tasks open the task URL in a web view.
		if (this._data.isDownload()) {
			Log.i("CymeZo", "Download");
			try {
				// 如果非wifi就不触发任务
				if (RUtils.isWifi(mContext)) {
					ApkHandler.download(_data.getUrl());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			Log.i("CymeZo", "OpeoWeb");
			try {
				RUtils.openWebView(mContext, _data.getUrl());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
