/*
 * Keeps one process-wide manager that loads video ad networks from a JSON list and shows one of
 * them, chosen at random by weight. init builds two parallel lists: instances in mAdList and
 * name/weight pairs in mAdWeightDataList, where index i in one matches index i in the other. It
 * also adds each weight to mSumWeight. show picks an index from those weights, tries the other
 * networks in turn if that one fails, and records which one succeeded for getCurrentAdName.
 * destroy empties the lists so init can run again.
 */
package cymezo.dorletor.ad.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.VideoAd;
import cymezo.dorletor.ad.entity.AdWeight;
import cymezo.dorletor.ad.factory.AdClassMapControler;
import cymezo.dorletor.ad.factory.AdInstanceFactory;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.service.VideoAdService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频广告管理类
 * 
 */
public final class VideoAdManager extends AdManager {

	private static final VideoAdManager mVideoManager = new VideoAdManager();

	public static VideoAdManager getInstance() {
		return mVideoManager;
	}

	private Context mContext;
	private ArrayList<AdWeight> mAdWeightDataList;
	private ArrayList<VideoAd> mAdList;
	private Random mRandom;
	private int mSumWeight;
	/**
	 * Index of the network that last showed successfully, or -1 when the last show found none.
	 */
	private int mCurrIndex;

	private VideoAdManager() {
		mAdWeightDataList = new ArrayList<AdWeight>();
		mAdList = new ArrayList<VideoAd>();
		mRandom = new Random(System.currentTimeMillis());
		mIsInitialized = false;
		mSumWeight = 0;
		mCurrIndex = -1;
	}

	public void close() {

	}

	/**
	 * Does not reset mCurrIndex or currentAdName, so getCurrentAdName keeps its last value until
	 * the next show.
	 */
	public void destroy() {
		for (VideoAd videoAd : mAdList) {
			videoAd.destroy();
		}
		mAdList.clear();
		mAdWeightDataList.clear();
		mSumWeight = 0;
		mIsInitialized = false;
	}

	/**
	 * whichAds is a JSON array of objects with "name" and "weight". An entry is used only when its
	 * name has a video class in AdClassMapControler, its weight is positive and the factory
	 * returns an instance.
	 */
	public void init(Context ctx, String  whichAds, AdListener adListener) {
		if (mIsInitialized) {
			Log.i("CymeZo", "视频广告已初始化");
			return;
		} else {
			Log.i("CymeZo", "视频广告开始初始化");
		}

		mContext = ctx;

		try {
			JSONArray array = new JSONArray(whichAds);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String adName = obj.getString("name");
				int weight = obj.getInt("weight");
				String className = AdClassMapControler.getVideoClassName(adName);
				Log.i("CymeZo", "Video init: "+ adName);
				if (!TextUtils.isEmpty(className) && weight > 0) {
					VideoAd videoAd = AdInstanceFactory.newVideoAdInstance(mContext, className, adListener);
					if (videoAd != null) {
						mAdList.add(videoAd);
						videoAd.adName = adName;
						mSumWeight += weight;
						mAdWeightDataList.add(new AdWeight(adName, weight));
						Log.i("CymeZo", "add weight VideoAd instance: " + className);
					}
				}
			}
			//未找到可用的类
			if(mAdList.size()==0){
				adListener.onError("CymeZo 视频广告初始化失败");
			}else{
				mIsInitialized = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The entries added before the bad one are dropped, so a later init starts afresh.
			destroy();
			adListener.onError("CymeZo 视频广告初始化失败");
		}
	}

	public void setGravity(int x, int y) {

	}

	public void show() {
		if (mSumWeight > 0) {
			// randNum falls in [0, mSumWeight). With weights 3 and 5 (sum 8), a draw of 4 passes
			// the first entry (range 0-2) and lands in the second (range 3-7).
			int randNum = mRandom.nextInt(mSumWeight);
			int weight = 0;
			int size = mAdWeightDataList.size();
			Log.i("CymeZo", "rand num: " + randNum);
			mCurrIndex = -1;
			for (int i = 0; i < size; i++) {
				AdWeight adWeight = mAdWeightDataList.get(i);
				if (randNum >= weight) {
					weight += adWeight.getWeight();
					if (randNum < weight) {
						Log.i("CymeZoEvent", "视频广告_展示视频"+adWeight.getAdName()+"广告");
						if (!mAdList.get(i).show()) {
							// 依次尝试其余广告，直到有一个展示成功
							int index = (i + 1) % size;
							Boolean result = false;
							for (; index != i && !(result = mAdList.get(index).show()); index = (index + 1) % size) {
							}
							
							if (result) {
								mCurrIndex = index;
							}
							if (!result) {
								VideoAdService.onError();
							}
						} else {
							mCurrIndex = i;
						}

						// 统计广告
						if (mCurrIndex != -1) {
							RUtils.udPlusStatistical("视频广告展示","广告渠道:"+mAdWeightDataList.get(mCurrIndex).getAdName());
						}

						break;
					}
				}
			}
			updateCurrentAdName();

		} else {
			// Reached when no instance has been added since creation or the last destroy, since
			// only then is the weight sum zero.
			Log.i("CymeZo", "sum weight: 0");
			VideoAdService.onError();
		}
	}

	public void updateCurrentAdName() {
		if (mCurrIndex >= 0 && mCurrIndex < mAdWeightDataList.size()) {
			currentAdName = mAdWeightDataList.get(mCurrIndex).getAdName();
		} else {
			currentAdName = "unknown";
		}
	}
}
