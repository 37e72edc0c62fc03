/*
 * Full-screen recommendation page. open(Context) builds the URL from the getRecommendsWeb API
 * address plus the project key and passes it as an extra. onCreate appends the orientation flag
 * and loads the URL in a JavaScript-enabled WebView from the landscape or portrait layout.
 * Downloads whose URL contains .apk go to ApkHandler and close the page; other downloads open in
 * an external viewer. Links stay inside the WebView, and the back button or hardware Back closes
 * the screen.
 */
package cymezo.dorletor.agent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorletor.agent.R;

import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.apk.ApkHandler;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;

@SuppressLint("NewApi")
public class IpeakRecommendActivity extends Activity {
	private Boolean isLandScape = false;

	public static void open(Context context) {
		Intent intent = new Intent(context, IpeakRecommendActivity.class);
		String url = API.getAppAPI("getRecommendsWeb") + "&projectKey=" + OnlineTaskHandler.getPkgName();
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/**
	 * title is unused; the url goes to RUtils.openWebView, and a ClassNotFoundException is only
	 * printed.
	 */
	public static void open(Context context, String title, String url) {
		try {
			RUtils.openWebView(context, url);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only exact SCREEN_ORIENTATION_LANDSCAPE counts, so sensor or reverse landscape pick the
		// portrait layout.
		isLandScape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

		if (isLandScape) {
			setContentView(R.layout.ipeak_recommend_l);
		} else {
			setContentView(R.layout.ipeak_recommend_p);
		}
		final WebView web;
		Intent intent = getIntent();
		// The flag is joined with &, so the extra must already carry a query string; in landscape
		// "...&projectKey=p" becomes "...&projectKey=p&isHorizontal=1".
		String url = intent.getStringExtra("url") + "&isHorizontal=" + (isLandScape ? 1 : 0);
		Log.i("CymeZo", "GET " + url);

		// The notice style swaps in a no-recommendation layout and returns before any WebView
		// setup.
		if ("notice".equals(intent.getStringExtra("imageStyle"))) {
			setContentView(R.layout.ipeak_no_recommend);
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		web = (WebView) findViewById(isLandScape ? R.id.r_l_web : R.id.r_p_web);
		web.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		web.getSettings().setUseWideViewPort(true);
		web.loadUrl(url);

		web.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// indexOf matches .apk anywhere in the URL, query included.
				if (url.indexOf(".apk")!=-1) {

					ApkHandler.download(url);

					finish();

					RUtils.showLongToast(RUtils.getContext(), "正在为您下载...");

				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

			}
		});

		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in the same view and returning true keeps every link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

		});

		findViewById(isLandScape ? R.id.r_l_backImgBtn : R.id.r_p_backImgBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		final ProgressBar progressBar = (ProgressBar) findViewById(isLandScape ? R.id.r_l_progressBar
				: R.id.r_p_progressBar);

		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden only at exactly 100, so a page that never reaches full
				// progress keeps it showing.
				if (newProgress == 100) {

					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				}
				super.onProgressChanged(view, newProgress);
			}
		});

	}

}
