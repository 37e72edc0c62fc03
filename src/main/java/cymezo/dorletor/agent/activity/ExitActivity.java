/*
 * Exit screen fed by ExitTaskHandler. open() starts it, and onCreate reads the handler's cached
 * JSON. If data is present, it fills the title and shows either the handler's bitmap or a text
 * body, depending on showType. Every button finishes the screen: the image and the enter button
 * also call the handler's open(), the enter button then brings up the home screen, and the exit
 * button calls RUtils.close. With no data the layout shows with no listeners attached.
 */
package cymezo.dorletor.agent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletor.agent.R;

import cymezo.dorletor.agent.taskhandler.ExitTaskHandler;
import cymezo.dorletor.general.RUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExitActivity extends Activity {
	public static void open(Context context) {
		Intent intent = new Intent(context, ExitActivity.class);
		context.startActivity(intent);
	}

	// 回到桌面
	public void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(RUtils.getIdByName(this, "layout",
				"keng_exit_activity"));

		JSONObject exitJson = ExitTaskHandler.getInstance().getData();
		if (exitJson != null) {
			Log.i("CymeZo", "展示数据" + exitJson.toString());
			try {
				// getInt throws when showType is missing or not a number, and the catch then skips
				// all listener setup; title and content use optString, so missing values show as
				// empty text.
				int show_type = exitJson.getInt("showType");
				((TextView) findViewById(R.id.timu)).setText(exitJson
						.optString("title"));
				// Value 2 shows the bitmap and any other value shows the content text; the unused
				// view is hidden only by alpha 0 and keeps its place in the layout.
				if (show_type == 2) {
					findViewById(R.id.iamgeShow).setAlpha(1.0f);
					findViewById(R.id.txtShow).setAlpha(0.0f);
					((ImageView) findViewById(R.id.iamgeShow))
							.setImageBitmap(ExitTaskHandler.getInstance()
									.getBitmap());
					findViewById(R.id.iamgeShow)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ExitActivity.this.finish();
									ExitTaskHandler.getInstance().open();
								}
							});
				} else {
					findViewById(R.id.iamgeShow).setAlpha(0.0f);
					findViewById(R.id.txtShow).setAlpha(1.0f);
					((TextView) findViewById(R.id.txtShow)).setText(exitJson
							.optString("content"));
				}

				findViewById(R.id.keng_enter)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ExitActivity.this.finish();
								ExitTaskHandler.getInstance().open();
								goHome();
							}
						});
				findViewById(R.id.exit_close)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ExitActivity.this.finish();
							}
						});
				findViewById(R.id.keng_exit_btn)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ExitActivity.this.finish();
								RUtils.close(RUtils.getContext());
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
