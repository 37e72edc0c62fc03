/*
 * PushTools.paringJPushData keeps a pushed message's "url" in ShareManager under KENG_URL.
 * Starting AppActivity then opens WebViewActivity with that URL as its "url" extra.
 */
package cymezo.dorletor.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dorletor.trouble2.AppActivity;

import cymezo.dorletor.agent.activity.WebViewActivity;
import cymezo.dorletor.general.ShareManager;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pushed URL is kept and opened in the web view when the game activity starts. */
@RunWith(RobolectricTestRunner.class)
public class PushToolsTest {

	@Test
	public void pushedUrlOpensWithTheGame() {
		// A null message, JSON with no url and text that is not JSON all leave KENG_URL unset.
		PushTools.paringJPushData(null);
		PushTools.paringJPushData("{\"title\":\"no url\"}");
		PushTools.paringJPushData("not json");
		assertNull(ShareManager.getString("KENG_URL"));

		PushTools.paringJPushData("{\"url\":\"http://news.example.com/event/1.html\"}");
		assertEquals("http://news.example.com/event/1.html", ShareManager.getString("KENG_URL"));

		Robolectric.buildActivity(AppActivity.class).setup();
		String opened = null;
		Intent intent;
		// Drains every started intent and keeps the URL of the one aimed at WebViewActivity,
		// whatever else the start opened.
		while ((intent = AppHost.started()) != null) {
			if (WebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
				opened = intent.getStringExtra("url");
			}
		}
		assertEquals("http://news.example.com/event/1.html", opened);
	}
}
