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
	private static ArrayList<ADCollection> _ads;

	public static void init(final CommonCallListener listener) {
        _ads = new ArrayList<ADCollection>();
        AsyncHttpClient client = new AsyncHttpClient();
        String json = API.getClientURL(client, "getPlatformAdConfig");
        if (OnlineTaskHandler.isCanDebug()) Log.i("CymeZoEvent", "广告联盟_初始化KengSDK广告联盟");
       
        if(json.equals("error")) {
        	Log.e("CymeZoEvent", "广告联盟_AndroidManfest配置信息不完整");
        	listener.onFailure();
            return;
        }
        
        client.get(json, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("CymeZoEvent", "广告联盟_广告联盟初始化失败");
                listener.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, (String) null, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {                
            	if (statusCode == 200) {
                    if (OnlineTaskHandler.isCanDebug()) Log.i("CymeZoEvent", "广告联盟_广告联盟初始化成功");
                } else {
                	Log.e("CymeZoEvent", "广告联盟_广告联盟初始化失败，原因：格式错误");
                	listener.onFailure();
                	return;
                }
            	if (OnlineTaskHandler.isCanDebug()) Log.i("CymeZo", "广告联盟："+response.toString());
            	ADCollection cs =new ADCollection("all");//首先设置全支持
				try {
					JSONArray ar = response.getJSONArray("data");
					for (int i = 0; i < ar.length(); i++) {
						String key = ar.getJSONObject(i).getString("sceneKey");
						JSONArray ad = ar.getJSONObject(i).getJSONArray("platformAdRatios");
						ADCollection team = new ADCollection(key);       
			            for(int j=0;j<ad.length();j++){
			            	JSONObject ad_json = ad.getJSONObject(j);
			            	String _key;
							_key = ad_json.getString("adPlatformKey");
							 int _value = ad_json.getInt("ratio");
							 if (OnlineTaskHandler.isCanDebug()) Log.i("CymeZoEvent", "广告联盟_"+key+"广告权重："+_key +":"+_value);
							 team.pushADConfig(_key,_value);
							 cs.pushADConfig(_key, _value);//设置全局组件
							 updateADKeyValue(ad_json.getJSONArray("configuration"));
			            }      
			            _ads.add(team);
					}
					cs.initAd();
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

	public static ADCollection getSceneAdCollection(String sk, ADCollection def) {
		if(sk == null || _ads == null){
			Log.i("CymeZo", sk+"不存在默认值，则自动创建新的或者默认的ADCollection");			
			return getADCollectionConfig(sk, def);
		}
		ADCollection skad = null;	
	
		for(int i=0;i<_ads.size();i++){			
			if(sk.equals(_ads.get(i).getSceneKey())){
				return _ads.get(i);
			}
			if("default".equals(_ads.get(i).getSceneKey())){
				skad = _ads.get(i);
			}
			Log.i("CymeZo", "Cheak:"+_ads.get(i).getSceneKey());
		}
		if(skad == null){
			Log.i("CymeZo", sk+"不存在默认值，则自动创建新的或者默认的ADCollection");
			return getADCollectionConfig(sk, def);
		}
		return skad;
	}
	
	private static ADCollection getADCollectionConfig(String scene, ADCollection def) {
		String config = RUtils.getMetaDataKey(RUtils.getContext(), "AD_COLLECTION_"+scene);
		Log.i("CymeZo","cheak config AD_COLLECTION_"+scene+"_"+config);
		if(config != null){
			ADCollection r =new ADCollection();
			String[] configs = config.split(",");
			for(int i=0;i<configs.length;i+=2){
				r.pushADConfig(configs[i],Integer.valueOf(configs[i+1]));
			}
			Log.i("CymeZo","use config AD_COLLECTION_"+scene);
			return r;
		}
		if(def == null){
			return new ADCollection();
		}
		return def;
	}
}
