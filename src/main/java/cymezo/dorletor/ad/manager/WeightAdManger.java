/*
 * Picks and shows one interstitial ad by weighted random choice from a list built once from JSON.
 * init parses entries of name and weight, creates each ad through the factory, and appends it to
 * two parallel lists that share indexes, adding its weight to a running total. show draws a number
 * below that total and walks the cumulative weights to pick an ad. If the picked ad is ignored or
 * its show() fails, priorityShow tries the ads in list order instead. The instance is a shared
 * singleton, and show does nothing until init has added at least one ad.
 */
package cymezo.dorletor.ad.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import cymezo.dorletor.ad.Ad;
import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.entity.AdWeight;
import cymezo.dorletor.ad.factory.AdClassMapControler;
import cymezo.dorletor.ad.factory.AdInstanceFactory;
import cymezo.dorletor.general.ShareManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权重广告管理器
 * 
 */
public final class WeightAdManger extends AdManager {

	/**
	 * Created eagerly when the class loads, and handed out by getInstance.
	 */
	private static final WeightAdManger mWeightAdManager = new WeightAdManger();

	/**随机算法对象*/
	private final Random		mRandom	= new Random(System.currentTimeMillis());
	/**畅屏广告 Json 数据*/

	private final ArrayList<AdWeight>	mAdWeightDataList = new ArrayList<AdWeight>();
	/**全部畅屏广告的列表*/
	private final ArrayList<Ad>			mAdList = new ArrayList<Ad>();
	/**
	 * Sum of the weights of every ad added by init, used as the bound of the random draw; zero
	 * means nothing can be shown.
	 */
	private int							mSumWeight = 0;

	private Context						mContext;

	private WeightAdManger() {

		mIsInitialized = false;
	}

	public static WeightAdManger getInstance() {

		return mWeightAdManager;
	}

	/**
	 * 设置普通模式下同一时段不想展示的广告
	 * @param adName
	 */
	private Boolean ignoreAd(String[] unShowAdNames, String adName){

		// When the shared setting "ignore_ad_disable" is "true", the ignore list is bypassed and
		// every ad counts as showable.
		if("true".equals(ShareManager.getString("ignore_ad_disable")))
			return false;

		if (unShowAdNames != null) {
			int length = unShowAdNames.length;
			if (length > 0) {
				for (int i = 0 ; i < length; i ++ ){
					if (unShowAdNames[i].equals(adName)) {
						Log.i("CymeZo", "忽略广告：" + adName);
						Log.i("CymeZoEvent", "插屏广告_忽略" + currentAdName+"广告的展示");
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Fallback that walks the ads in init order, skips ignored ones and stops at the first whose
	 * show() returns true; the ad that just failed in show may be tried again here. If none
	 * succeeds, nothing is shown and currentAdName keeps the last name examined.
	 */
	private void priorityShow(String[] unShowAdNames){

		int size = mAdWeightDataList.size();
		for (int i = 0 ; i < size; i ++ ) {
			currentAdName = mAdWeightDataList.get(i).getAdName();
			if (ignoreAd(unShowAdNames, mAdWeightDataList.get(i).getAdName())){
				continue;
			}
			// Index i is valid here only because init appends to mAdList and mAdWeightDataList
			// together.
			if (mAdList.get(i).show()) {
				Log.i("CymeZo", "priorityShow");
				Log.i("CymeZoEvent", "插屏广告_二次尝试展示"+ mAdWeightDataList.get(i).getAdName()+"广告");
				currentAdName = mAdWeightDataList.get(i).getAdName();
				isExisAd(currentAdName);
				return;
			}
		}
	}

	/**
	 * Only calls destroy on each ad; the lists, the weight sum and the initialized flag are left
	 * unchanged.
	 */
	public void destroy() {

		for (Ad ad : mAdList)
			ad.destroy();

	}


	/**
	 * Matches by name in the weight list and returns the ad at the same index, the first match if
	 * names repeat, or null when absent.
	 */
	public Ad getAdAtName(String adName) {

		int size = mAdWeightDataList.size();

		for (int i = 0 ; i < size; i ++ ) {

			if (mAdWeightDataList.get(i).getAdName().equals(adName)) {

				return mAdList.get(i);

			}

		}

		return null;
	}

	public void init(Context context, String jsonString, final AdListener listener) {

		// Only a run that added at least one ad blocks later calls. A JSONException drops the
		// entries added so far, tells the listener and leaves the flag false.
		if (mIsInitialized)
			return;

		mContext = context;

		try {

			System.out.println("解析JSON"+jsonString);

			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length();i ++ ) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String name = jsonObject.getString("name");

				System.out.println("name--------->"+name);
				int weight = jsonObject.getInt("weight");

				// Entries whose name maps to no class, or whose weight is zero or negative, are
				// skipped. A missing "name" or "weight" key throws and goes to the catch.
				String className = AdClassMapControler.getAdFullClassName(name);
				Log.i("CymeZo", "ClassName:"+className);
				if (TextUtils.isEmpty(className) || weight <= 0)
					continue;

				// A null from the factory skips the entry without any log or weight change.
				Ad newAd = AdInstanceFactory.newAdInstance(mContext, className,listener);
				if (newAd != null) {

					mAdList.add(newAd);
					newAd.adName = name;
					mSumWeight += weight;
					mAdWeightDataList.add(new AdWeight(name, weight));
					Log.i("CymeZo",  "add weight ad instance: " + className);
					Log.i("CymeZoEvent", "插屏广告_初始化"+name+"广告成功");
				}
			}

			if(mAdList.size() != 0) {

				mIsInitialized = true;

			} else {

				listener.onError("CymeZo 插屏广告初始化失败");
				Log.i("CymeZoEvent", "插屏广告_未成功初始化任何一个插屏广告");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Instances already created are destroyed before the lists are emptied and the sum
			// reset, so no partial setup survives the failure.
			destroy();
			mAdList.clear();
			mAdWeightDataList.clear();
			mSumWeight = 0;
			listener.onError("CymeZo 插屏广告初始化失败");
		}

	}

	//状态查询该广告位对应的广告是否存在
	public Boolean isExisAd(String name){

		// The log lines use currentAdName rather than the argument; callers here ignore the return
		// value.
		Ad ad = getAdAtName(name);
		if(ad == null) {

			Log.w("CymeZo", "Waring:"+currentAdName+" not found!");
			return false;
		}

		Log.i("CymeZo", "Weight Ad Name: " + currentAdName);
		return true;
	}

	public void show(String[] unShowAdNames) {
		if (mSumWeight <= 0) {
			Log.i("CymeZo", "sum weight: 0");
			Log.i("CymeZoEvent", "插屏广告_无法展示，未成功初始化任何一个插屏广告");
			return;
		}

		int size = mAdWeightDataList.size();

		// Uniform in 0 to mSumWeight - 1, so each ad is picked with probability weight / sum.
		int rand = mRandom.nextInt(mSumWeight);

		int sum = 0;
		Log.i("CymeZo", "rand num: " + rand);
		// Example with weights A=3, B=5, C=2 (sum 10) and rand=4: after A the sum is 3 and 4<3
		// fails; after B it is 8 and 4<8 holds, so B is picked.
		for (int i = 0 ; i < size; i ++ ) {
			AdWeight adWeight = mAdWeightDataList.get(i);

			if (rand < sum)
				break;

			sum += adWeight.getWeight();

			if (rand < sum){

				// An ignored pick is replaced by the in-order fallback rather than another draw.
				if(ignoreAd(unShowAdNames, adWeight.getAdName())){
					priorityShow(unShowAdNames);
					break;
				}

				Log.i("CymeZoEvent", "插屏广告_尝试展示"+adWeight.getAdName()+"广告");
				currentAdName = mAdWeightDataList.get(i).getAdName();
				if(!mAdList.get(i).show()){
					priorityShow(unShowAdNames);
					break;
				}
				Log.i("CymeZo", "adShow");
				currentAdName = mAdWeightDataList.get(i).getAdName();
				isExisAd(currentAdName);
				break;
			}
		}
	}
}
