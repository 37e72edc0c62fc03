/*
 * Opens a URL in a full-screen WebView with JavaScript on; openWebView starts it from any context
 * and passes the URL as the "url" extra.
 */
package cymezo.dorletor.agent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内部网页：打开 Intent 中 "url" 的网页
 */
public class WebViewActivity extends Activity {

	public static void openWebView(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity, such as an application
			// context, needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
