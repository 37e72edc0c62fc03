/*
 * Supplies the pages of a guide ViewPager and, on the last page, sets up the start image that ends
 * the guide. When the last page is created, tryGetDownloadData reads the JSON stored under
 * k_guide, picks the first app that cheakApp rejects, keeps it in downloadData and labels the
 * checkbox with its text, or hides the checkbox. On click, setGuided and goHome record the guide
 * as shown and open VideoStartActivity. A download starts only if the checkbox is checked and
 * visible and downloadData is set.
 */
package cymezo.dorletor.agent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dorletor.agent.R;

import java.util.List;

import cymezo.dorletor.agent.taskhandler.GameTaskHandler;
import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.apk.ApkHandler;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.general.TaskData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页填充viewPage
 */
@SuppressLint("NewApi")
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;
	/**
	 * Set only by tryGetDownloadData to the chosen app's JSON object; while it stays null the
	 * click starts no download.
	 */
	private JSONObject downloadData;

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	/**
	 * Finishing the activity after starting VideoStartActivity keeps the guide out of the back
	 * stack.
	 */
	private void goHome() {
		ShareManager.updateKey("k_show_guide", "showed");

		Intent intent = new Intent(activity, VideoStartActivity.class);
		activity.startActivity(intent);

		activity.finish();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
	
	// Hides the download checkbox; a hidden (alpha 0) box is treated as disabled on click
	public void disableAdInstallation(final View container){
		CheckBox checkBox = (CheckBox) container.findViewById(R.id.checkBox1);
		checkBox.setAlpha(0.0f);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}

		return 0;
	}

	@Override
	public Object instantiateItem(final View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);

		// Only the last page gets the offer and the start button; a missing k_guide value hides
		// the checkbox.
		if (position == views.size() - 1) {

			String gameJson = ShareManager.getString("k_guide");

			if (gameJson == null) {
				disableAdInstallation(container);
			} else {
				tryGetDownloadData(container, gameJson);
			}

			ImageView iv_start = (ImageView) container.findViewById(R.id.iv_start);

			iv_start.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					setGuided();

					CheckBox checkBox = (CheckBox) container
							.findViewById(R.id.checkBox1);

					// An alpha of 1.0 tells a shown box from one hidden by disableAdInstallation,
					// so a checked but hidden box starts nothing.
					if (checkBox.isChecked() && checkBox.getAlpha() == 1.0f && downloadData != null) {

						Log.i("CymeZo", "引导下载中...");

						try {
							
							// goHome runs before the JSON reads, so the user moves on even if
							// projectKey or downloadUrl is missing and a JSONException is thrown.
							goHome();
							
							TaskData td = new TaskData(null);
							td.pkgName = downloadData.getString("projectKey");

							ApkHandler.download(downloadData.getString("downloadUrl"), td);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						goHome();
					}

				}
			});
		}

		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	private void setGuided() {
		SharedPreferences preferences = activity.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes isFirstIn synchronously, before goHome starts the next activity.
		editor.commit();
	}

	public void tryGetDownloadData(View container, String gameJson) {

		if (OnlineTaskHandler.isReview()) {
			disableAdInstallation(container);
			return;
		}

		JSONArray jsonArr = null;
		try {
			// Expects {"data":{"apps":[{"projectKey","text","downloadUrl"}, ...]}}; malformed
			// input reaches the catch and hides the checkbox.
			jsonArr = new JSONObject(gameJson).getJSONObject("data")
					.getJSONArray("apps");

			if (jsonArr.length() == 0) {
				disableAdInstallation(container);
				return;
			}

			// Offer the first listed app that is not yet installed
			for (int i = 0; i < jsonArr.length(); i++) {

				String projectKey = jsonArr.getJSONObject(i).getString(
						"projectKey");

				// Example: with apps A and B where cheakApp returns true only for A, B becomes
				// downloadData and its text labels the checkbox.
				if (!GameTaskHandler.getInstance().cheakApp(projectKey)) {
					downloadData = jsonArr.getJSONObject(i);

					CheckBox checkBox = (CheckBox) container
							.findViewById(R.id.checkBox1);
					checkBox.setText(downloadData.getString("text"));
					return;
				}

			}
			
			// Reached when cheakApp returned true for every listed app.
			disableAdInstallation(container);

		} catch (JSONException e) {
			disableAdInstallation(container);
			e.printStackTrace();
		}

	}

}
