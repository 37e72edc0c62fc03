/*
 * Wraps one ad response whose "data" object drives display, tracking and the click action. load
 * fetches the JSON and reports onComplete, then loadImage gets the "image" bitmap from the disk
 * cache or the network and reports onImageComplete. Each monitor method sends a GET to every URL
 * listed under a "data" key. open fires the click monitors, then either hands "jumpUrl" to
 * ApkHandler for download or opens it in a web view. Getters read "data" on every call, so they
 * reflect whatever _json holds at that moment.
 */
package cymezo.dorletor.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cymezo.dorletor.apk.ApkHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskData {
	/**
	 * Set only by load and reused by loadImage's callbacks, so load must run before image results
	 * can be reported.
	 */
	private TaskDataCallBack _call;
	private JSONObject _json;
	private Bitmap _bitmap;	

	/**
	 * When non-null, getProjectKey returns this instead of the JSON "projectKey".
	 */
	public String pkgName=null;	
	/**
	 * Plain text substitution of the four coordinate tokens, which contain no regex
	 * metacharacters; for example "x=IT_CLK_PNT_DOWN_X" with down_x 12.5 becomes "x=12.5", and a
	 * zero coordinate becomes "0.0".
	 */
	static private String IT_CLK_PNT(String url,float down_x,float down_y,float up_x,float up_y){
		url=url.replaceAll("IT_CLK_PNT_DOWN_X", ""+down_x);
		url=url.replaceAll("IT_CLK_PNT_DOWN_Y", ""+down_y);
		url=url.replaceAll("IT_CLK_PNT_UP_X", ""+up_x);
		url=url.replaceAll("IT_CLK_PNT_UP_Y", ""+up_y);
		return url;
	}
    /**
     * For monitor kinds without a click position; any coordinate tokens in their URLs become
     * "0.0".
     */
    private void doURLJSONArray(final String key){
    	doURLJSONArray(key,0,0,0,0);
	}
    /**
     * Does nothing when _json is null, the key is absent or the array is empty. A missing "data"
     * object throws a JSONException, which is caught and printed. Requests go out one per URL
     * without waiting for each other, and responses are only logged.
     */
    private void doURLJSONArray(final String key,float down_x,float down_y,float up_x,float up_y){
		try {
			if(_json!=null&&_json.getJSONObject("data").has(key)){
				JSONArray ja = _json.getJSONObject("data").getJSONArray(key);
				int leng=ja.length();
				if(leng==0)return;
				for(int i=0;i<leng;i++){ 
					// Each URL gets its own substitution, so every tracker receives the same
					// coordinates.
					final String purl=IT_CLK_PNT(ja.getString(i),down_x,down_y,up_x,up_y);
					RUtils.sendGetUrl(purl, new AsyncHttpResponseHandler() {

				        @Override
				        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        	if(responseBody!=null&&responseBody.length>0)
				        		Log.i("CymeZo", "sendGetUrl ok :"+purl+"####################"+new String(responseBody));
				        	else Log.i("CymeZo", "sendGetUrl ok :"+purl+"####################");
				        }
				     
				        @Override
				        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				        	Log.i("CymeZo", "sendGetUrl onFailure");
				        }

				    });
				} 
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//activeMonitorUrl 活跃度监测
	public void doActiveMonitorUrl() {
		doURLJSONArray("activeMonitorUrl");
	}
	//clickMonitorUrl 广告点击监测
	public void doClickMonitorUrl(float down_x,float down_y,float up_x,float up_y) {
		doURLJSONArray("clickMonitorUrl",down_x,down_y,up_x,up_y);
	}
	//downloadBeginMonitorUrl 广告开始下载监测
	public void doDownloadBeginMonitorUrl() {
		doURLJSONArray("downloadBeginMonitorUrl");
	}
	//downloadMonitorUrl 广告下载完毕监测
	public void doDownloadMonitorUrl() {
		doURLJSONArray("downloadMonitorUrl");
	}
	//installBeginMonitorUrl 广告开始安装监测
	public void doInstallBeginMonitorUrl() {
		doURLJSONArray("installBeginMonitorUrl");
	}
	//installMonitorUrl 广告安装完毕
	public void doInstallMonitorUrl() {
		doURLJSONArray("installMonitorUrl");
	}
	//showMonitorUrl 广告曝光监测
	public void doShowMonitorUrl() {
		doURLJSONArray("showMonitorUrl");
	}
	public Bitmap getBitmap(){
		return _bitmap;
	}
	/**
	 * Returns null both when there is no JSON and when it has no "data" object, so callers treat
	 * the two cases alike.
	 */
	public JSONObject getData(){
		if (_json!=null) {
			try {
				return _json.getJSONObject("data");				
			} catch (JSONException e) {
				return null;
			}
		}else{
			return null;
		}
	} 

	/**
	 * Only absent JSON or data gives 0; a missing or non-integer "duration" throws to the caller.
	 */
	public int getDuration() throws JSONException{
		if (_json!=null) {
			JSONObject data=getData();
			if (data!=null) {
				return data.getInt("duration");
			}
		}
		return 0;
	}
	/**
	 * An empty "image" string counts as no image, but a missing "image" key throws.
	 */
	public String getImageUrl() throws JSONException{
		if(_json!=null){
			JSONObject data=getData();
			if (data!=null&&!data.getString("image").equals("")) {
				return data.getString("image");
			}
		}
		return null;	
	}
	public String getJSONString(){		
		return _json==null?null:_json.toString();
	}	 
	public String getProjectKey() throws JSONException{
		if(pkgName!=null)return pkgName;
		if(_json!=null){
			JSONObject data=getData();
			if (data!=null) {
				return data.getString("projectKey");
			}
		}
		return null;	
	}
	public int getRefreshTime() throws JSONException{
		if(_json!=null){
			JSONObject data=getData();
			if (data!=null) {
				return data.getInt("refreshTime");
			}
		}
		return 0;	
	}
	/**
	 * -1 marks missing data, apart from any "showType" value.
	 */
	public int getType() throws JSONException{
		if(_json!=null){
			JSONObject data=getData();
			if (data!=null) {
				return data.getInt("showType");
			}
		}
		return -1;	
	}
	public String getUrl() throws JSONException{
		if(_json!=null){
			JSONObject data=getData();
			if (data!=null) {
				return data.getString("jumpUrl");
			}
		}
		return null;
	}
	/**
	 * Any error reading "isDownload", a missing key included, falls back to false, which sends
	 * open down the web-view branch.
	 */
	public Boolean isDownload(){//1直接下载/0 网页打开
		if(_json!=null){
			JSONObject data=getData();
			if (data==null) {
				return false;
			}
			try {
				return data.getInt("isDownload")==1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
    public void load(String method,TaskDataCallBack onBack) {
		this._call=onBack;
        AsyncHttpClient client = new AsyncHttpClient();
        // The raw method is turned into a full URL by API; the literal result "error" means the
        // manifest settings are incomplete.
        method=API.optimizationPath(API.getClientURL(client, method));
       	Log.i("CymeZo","TackLoad Get:"+method);
       	if(method.equals("error")){
       		Log.e("CymeZo","AndroidManfest配置信息不完整");
       		// Reported synchronously, before any request is made.
       		_call.onError(this, "AndroidManfest配置信息不完整");
        	return;
       	}
       	client.get(method, new AsyncHttpResponseHandler() {
			
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed; any other success status is reported as an error.
                if(statusCode==200){
	                try {
						_json=new JSONObject(new String(responseBody));
	                	// onComplete fires before the image load starts, so callers get the data
	                	// first and the bitmap later through onImageComplete.
	                	_call.onComplete(TaskData.this);
	                	Log.i("CymeZo","TaskData 200");
	                	// Nested catch so a bad "image" field cannot trigger onError after
	                	// onComplete has already fired.
	                	try {	                		
	                		String image=getImageUrl();
	                		if (image!=null) {
                				loadImage(image);
							}
	        			} catch (JSONException e) {
	        				e.printStackTrace();
	        			}//转换成json对象
	                	
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("CymeZo","TaskData Error:请求200，JSON格式错误");
						_call.onError(TaskData.this, "TaskData error");
					}
                }else{
                	Log.e("CymeZo","TaskData，原因：格式错误");
                	_call.onError(TaskData.this, "TaskData error");
                }
            }
         
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	Log.e("CymeZo","TaskData error");
            	_call.onError(TaskData.this, "TaskData error");
            	return;
            }
        });
	} 
	/**
	 * The disk cache is keyed by getImageUrl() rather than the url argument, so the two must name
	 * the same image for a cache hit. A cached bitmap is reported synchronously.
	 */
	public void loadImage(final String url){
		Log.i("CymeZo","TaskDataImage:"+url);	 
        AsyncHttpClient client = new AsyncHttpClient(); 
        _bitmap=null;
		try {
			_bitmap=BitmapDataHandler.getDiskBitmap(getImageUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(_bitmap!=null){ 
			_call.onImageComplete(TaskData.this);
			return;
		} 
		// A random "Math" parameter defeats HTTP caching, for example "a.png" becomes
		// "a.png?Math=0.42…" and "a.png?v=1" becomes "a.png?v=1&Math=0.42…".
		client.get(url+(url.indexOf("?")==-1?"?":"&")+"Math="+Math.random(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if(statusCode==200){
                		// Decodes, notifies, then saves a PNG under the image URL so the next
                		// loadImage hits the disk cache. Non-200 responses and failures leave
                		// _bitmap null and never notify.
                		_bitmap=BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
						_call.onImageComplete(TaskData.this);
						try {
							BitmapDataHandler.saveToPNG(_bitmap, getImageUrl());
						} catch (JSONException e) {
							e.printStackTrace();
						}
                }
            }
         
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            	error.printStackTrace();
            } 
        });		
	}

	public int open() {
		return open(0,0,0,0);
	}
	/**
	 * Returns -1 without data, ApkHandler.download's result for download ads, and 0 otherwise,
	 * including when reading the URL fails. Click monitors fire before either branch.
	 */
	public int open(float down_x,float down_y,float up_x,float up_y) {
		Log.i("CymeZo","open="+getData()+"_"+down_x+","+down_y+","+up_x+","+up_y);
		if(getData()==null)return -1;
		doClickMonitorUrl(down_x,down_y,up_x,up_y);
		if(isDownload())
		{
			try {
				return ApkHandler.download(getUrl(), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				RUtils.openWebView(RUtils.getContext(), getUrl());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}	
	/**
	 * The JSON may be null; getters then return their defaults.
	 */
	public TaskData(JSONObject json) {
		this._json=json;
		if(_json!=null)
			Log.i("CymeZo","AD JSON"+json.toString());
	}
}
