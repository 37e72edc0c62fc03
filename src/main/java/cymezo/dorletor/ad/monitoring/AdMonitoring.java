/*
 * Reports one ad event to the server as a GET request to the "sdkAd/monitor" endpoint, with the
 * platform key, ad type and action as query parameters. The request is started on the UI thread of
 * the Activity returned by RUtils.getContext(). Its outcome is only logged, and nothing is
 * returned to the caller.
 */
package cymezo.dorletor.ad.monitoring;

import android.app.Activity;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;

public class AdMonitoring {
	
	/**
	 * Values meant for the adType argument of pushAction; they are public static and not final.
	 */
	public static String AD = "insertScreen";
	public static String BANNER = "banner";
	public static String START = "begin";
	public static String EXIT_AD = "exit";
	public static String FULLSCREEN = "fullScreen";
	public static String VIDEO = "video";
    /**
     * 参数 @param adPlatformKey 广告平台key(KengSDK服务器上维护广告平台key)
     * @param adType (要设置为AdMonitoring 的常量)
     * @param action
     */
    public static void pushAction(final String adPlatformKey,final String adType,final String action) {
    	
    	((Activity)RUtils.getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				// A new client is made for every event and handed to API.updateClient before the
				// request is sent.
				AsyncHttpClient client = new AsyncHttpClient();
				String url = API.getContenctUrl("sdkAd/monitor");
		
				API.updateClient(client);
				
				// Values are concatenated as given with no URL encoding, so they should be plain
				// tokens such as the constants above.
				String urlData = url+"?adPlatformKey="+adPlatformKey;
				urlData += "&adType="+adType;
				urlData += "&action="+action;
				
				Log.i("CymeZo", "GET " + urlData);
				Log.i("CymeZoEvent", "侦听广告_" + adPlatformKey + "#" + adType + "#" + action);
				client.get(urlData, new JsonHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Only status 200 is logged as success; any other code reaching onSuccess
						// is logged as a failure.
						if(statusCode == 200){
							Log.i("CymeZo", "侦听广告_成功:" + adPlatformKey + "#" + adType + "#" + action);
						}else{
							Log.i("CymeZoEvent", "侦听广告_失败:" + adPlatformKey + "#" + adType + "#" + action);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i("CymeZoEvent", "侦听广告_失败:" + adPlatformKey + "#" + adType + "#" + action);
					}

					// The JSON error variant forwards to the string variant with a null body, so
					// both failure paths log the same line.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						onFailure(statusCode, headers, (String) null, throwable);
					}
				});
			}
		});
    }

}
