/*
 * Fetches ad platform weights per scene from a remote config endpoint and keeps them in a static
 * list that later lookups search. init clears the list, sends an async GET, and on a 200 JSON
 * reply builds one ADCollection per scene plus an aggregate "all" collection holding every
 * platform weight. Each platform's configuration key/value pairs are written through ShareManager
 * as they are read. Until the reply is parsed the list is empty, so lookups fall back to manifest
 * meta-data or the caller's default.
 */
package cymezo.dorletor.agent.taskhandler;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import cymezo.dorletor.ad.ADCollection;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.listener.CommonCallListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingAllianceHandler {
	/**
	 * Null until init runs; init sets it to an empty list at once and fills it only when the
	 * response parses.
	 */
	private static ArrayList<ADCollection> _ads;

	public static void init(final CommonCallListener listener) {
        // Cleared before the request, so a second init drops earlier scenes, and lookups made
        // during the request find no "default" scene and take the meta-data path.
        _ads = new ArrayList<ADCollection>();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = API.getClientURL(client, "getPlatformAdConfig");
        if (OnlineTaskHandler.isCanDebug()) Log.i("CymeZoEvent", "广告联盟_初始化KengSDK广告联盟");
       
        // "error" is the sentinel returned for incomplete manifest config; the listener fails at
        // once and no request is sent.
        if(url.equals("error")) {
        	Log.e("CymeZoEvent", "广告联盟_AndroidManfest配置信息不完整");
        	listener.onFailure();
            return;
        }
        
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("CymeZoEvent", "广告联盟_广告联盟初始化失败");
                listener.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // JSON error bodies go to the string overload so the listener's failure path lives
                // in one place.
                onFailure(statusCode, headers, (String) null, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {                
            	// A success callback with a non-200 status still counts as failure.
            	if (statusCode == 200) {
                    if (OnlineTaskHandler.isCanDebug()) Log.i("CymeZoEvent", "广告联盟_广告联盟初始化成功");
                } else {
                	Log.e("CymeZoEvent", "广告联盟_广告联盟初始化失败，原因：格式错误");
                	listener.onFailure();
                	return;
                }
            	if (OnlineTaskHandler.isCanDebug()) Log.i("CymeZo", "广告联盟："+response.toString());
            	// Receives every platform weight from every scene; it is only initialised here and
            	// never added to _ads, so getSceneAdCollection never returns it.
            	ADCollection allScenes =new ADCollection("all");//首先设置全支持
				try {
					JSONArray scenes = response.getJSONArray("data");
					for (int i = 0; i < scenes.length(); i++) {
						String key = scenes.getJSONObject(i).getString("sceneKey");
						JSONArray ratios = scenes.getJSONObject(i).getJSONArray("platformAdRatios");
						ADCollection scene = new ADCollection(key);       
			            for(int j=0;j<ratios.length();j++){
			            	JSONObject ratio = ratios.getJSONObject(j);
			            	String platformKey = ratio.getString("adPlatformKey");
							 int weight = ratio.getInt("ratio");
							 if (OnlineTaskHandler.isCanDebug()) Log.i("CymeZoEvent", "广告联盟_"+key+"广告权重："+platformKey +":"+weight);
							 scene.pushADConfig(platformKey,weight);
							 allScenes.pushADConfig(platformKey, weight);//设置全局组件
							 // Applied while parsing, so a JSONException in a later entry leaves
							 // the keys already written in place.
							 updateADKeyValue(ratio.getJSONArray("configuration"));
			            }      
			            _ads.add(scene);
					}
					// Reached only after all scenes parse; on a JSONException the scenes already
					// added stay in _ads, but initAd and onSuccessful are skipped.
					allScenes.initAd();
	            	listener.onSuccessful();
				} catch (JSONException e) {
					Log.e("CymeZoEvent", "广告联盟_开屏广告始化失败，原因：格式错误");
					listener.onFailure();
				}
                return;
            }
        });    
        return;
	}

	/**
	 * Each entry has its own try, so a malformed pair is skipped and the rest are still applied.
	 */
	private static void updateADKeyValue(JSONArray keys) {
		int size = keys.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject item = keys.getJSONObject(i);
				ShareManager.updateKey(item.getString("key"), item.getString("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An exact sceneKey match returns at once, otherwise the last "default" scene seen is used,
	 * otherwise meta-data or def; e.g. with scenes [default, splash], asking for "banner" returns
	 * default.
	 */
	public static ADCollection getSceneAdCollection(String sceneKey, ADCollection def) {
		if(sceneKey == null || _ads == null){
			Log.i("CymeZo", sceneKey+"不存在默认值，则自动创建新的或者默认的ADCollection");			
			return getADCollectionConfig(sceneKey, def);
		}
		ADCollection defaultScene = null;	
	
		for(int i=0;i<_ads.size();i++){			
			if(sceneKey.equals(_ads.get(i).getSceneKey())){
				return _ads.get(i);
			}
			if("default".equals(_ads.get(i).getSceneKey())){
				defaultScene = _ads.get(i);
			}
			Log.i("CymeZo", "Cheak:"+_ads.get(i).getSceneKey());
		}
		if(defaultScene == null){
			Log.i("CymeZo", sceneKey+"不存在默认值，则自动创建新的或者默认的ADCollection");
			return getADCollectionConfig(sceneKey, def);
		}
		return defaultScene;
	}
	
	/**
	 * The manifest value must alternate platform key and integer weight, e.g. "a,3,b,1" pushes a
	 * with 3 and b with 1; a null scene looks up "AD_COLLECTION_null".
	 */
	private static ADCollection getADCollectionConfig(String scene, ADCollection def) {
		String config = RUtils.getMetaDataKey(RUtils.getContext(), "AD_COLLECTION_"+scene);
		Log.i("CymeZo","cheak config AD_COLLECTION_"+scene+"_"+config);
		if(config != null){
			ADCollection collection =new ADCollection();
			String[] configs = config.split(",");
			for(int i=0;i<configs.length;i+=2){
				collection.pushADConfig(configs[i],Integer.valueOf(configs[i+1]));
			}
			Log.i("CymeZo","use config AD_COLLECTION_"+scene);
			return collection;
		}
		// With no meta-data and no def, an empty collection is returned, so this method never
		// returns null.
		if(def == null){
			return new ADCollection();
		}
		return def;
	}
}
