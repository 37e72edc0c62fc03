/*
 * Loads the asset file kengad.config once and builds static lookup tables that map an ad network
 * name to class-name strings, with one table per ad kind (ad, banner, iw, video, start, init). The
 * file text is read as GB2312. When it holds no '{', it is passed through RUtils.Decrypt before
 * being parsed as a JSON object whose "Ad" array lists one entry per network. init must run before
 * any getter is called, because the getters for the ad, pay and iw tables do not check for null
 * tables. VideoAdManager reads the video table to decide which networks it can create.
 */
package cymezo.dorletor.ad.factory;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import cymezo.dorletor.general.RUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * adName与全类名的映射
 * 
 */
public class AdClassMapControler {
	
	private  static Map<String, String> mAdFullClassName;
	private  static Map<String, String> mBannerAdFullClassName;
	private  static Map<String, String> mIWFullClassName;
	private  static Map<String, String> mVideoAdFullClassName;
	private  static Map<String, String> mStartFullClassName;
	private  static Map<String, String> mInitAdClassName;

	/**
	 * Holds the parsed config and doubles as the loaded flag. While it is null, init tries loading
	 * again; once it is set, further init calls do nothing.
	 */
	private static JSONObject _data = null;

	public static String getAdFullClassName(String adName) {
		return mAdFullClassName.get(adName);
	}

	/**
	 * Reads the same table as getAdFullClassName, so a pay lookup and an ad lookup return the same
	 * value.
	 */
	public static String getPayFullClassName(String adName) {
		return mAdFullClassName.get(adName);
	}

	public static String getBannerClassName(String adName) {
		return mBannerAdFullClassName == null ? null : mBannerAdFullClassName.get(adName);
	}

	public static String getIWFullClassName(String adName) {
		return mIWFullClassName.get(adName);
	}

	public static String getVideoClassName(String adName) {
		return mVideoAdFullClassName == null ? null : mVideoAdFullClassName.get(adName);
	}

	public static String getStartClassName(String adName) {
		return mStartFullClassName == null ? null : mStartFullClassName.get(adName);
	}
	
	public static String getInitClassName(String adName){
		return mInitAdClassName == null ? null :mInitAdClassName.get(adName);
	}

	/**
	 * Joins the ad-table keys with commas in HashMap order, trims the trailing comma and splits
	 * again. For example, keys X and Y give "X,Y," and then ["X","Y"]. An empty table gives a
	 * one-element array holding an empty string.
	 */
	public static String[] getSDKPlatformNames() {
		String names = "";
		for (String name : mAdFullClassName.keySet()) {
			names += name + ",";
		}
		names = names.length() == 0 ? names : names.substring(0, names.length() - 1);
		return names.split(",");
	}

	private AdClassMapControler() {
		// do noting
	}

	public static void init(Context ctx) {
		if (null == _data) {
			InputStream in;
			try {
				in = ctx.getResources().getAssets().open("kengad.config");
				// The buffer is sized from available() and filled by a single read, so the whole
				// file is expected to arrive in one call.
				int size = in.available();
				byte[] buffer = new byte[size];
				in.read(buffer);
				in.close();
				String data = new String(buffer, "GB2312");

				if (data.indexOf("{") == -1) {
					data = RUtils.Decrypt(data);
				}

				_data = new JSONObject(data);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tables are created even when loading failed, so lookups return null instead of
			// throwing. _data stays null in that case, so the next init tries again.
			mAdFullClassName = new HashMap<String, String>();
			mBannerAdFullClassName = new HashMap<String, String>();
			mIWFullClassName = new HashMap<String, String>();
			mVideoAdFullClassName = new HashMap<String, String>();
			mStartFullClassName = new HashMap<String, String>();
			mInitAdClassName = new HashMap<String, String>();
			if (_data != null) {
				try {
					JSONArray array = _data.getJSONArray("Ad");
					for (int i = 0; i < array.length(); i++) {
						JSONObject entry = array.getJSONObject(i);
						// A missing "name" throws JSONException, which ends the loop; entries read
						// before it stay in the tables.
						String name = entry.getString("name");
						String ad = null;
						String banner = null;
						String iw = null;
						String video = null;
						String start = null;
						String init= null;
						// Each kind key is optional. A network goes only into the tables whose
						// keys it has, and a repeated name overwrites the earlier value.
						if (entry.has("ad")) {
							ad = entry.getString("ad");
						}
						if (entry.has("banner")) {
							banner = entry.getString("banner");
						}
						if (entry.has("iw")) {
							iw = entry.getString("iw");
						}
						if (entry.has("video")) {
							video = entry.getString("video");
						}
						if (entry.has("start")) {
							start = entry.getString("start");
						}
						
						if (entry.has("init")){
							init = entry.getString("init");
						}

						if (ad != null) {
							Log.i("CymeZo", "A[" + ad + "]");
							mAdFullClassName.put(name, ad);
						}

						if (banner != null) {
							Log.i("CymeZo", "B[" + banner + "]");
							mBannerAdFullClassName.put(name, banner);
						}

						if (iw != null) {
							Log.i("CymeZo", "I[" + iw + "]");
							mIWFullClassName.put(name, iw);
						}

						if (video != null) {
							Log.i("CymeZo", "V[" + video + "]");
							mVideoAdFullClassName.put(name, video);
						}

						if (start != null) {
							Log.i("CymeZo", "S[" + start + "]");
							mStartFullClassName.put(name, start);
						}
						
						if(init != null){
							Log.i("CymeZo", "INIT[" + init + "]");
							mInitAdClassName.put(name, init);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
