/*
 * Stores an announcement URL in ShareManager as the online values do, then checks that AppActivity
 * opens it in WebViewActivity after start. The common openAnnouncement task must open it again. An
 * empty stored value makes the task toast and start nothing. assertAnnouncement builds the page
 * from each intent and checks the URL its WebView last loaded.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorletor.agent.GameAgent;
import com.dorletor.trouble2.AppActivity;

import cymezo.dorletor.agent.activity.WebViewActivity;
import cymezo.dorletor.general.ShareManager;

import host.AppHost;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The announcement stored from the online values opens in the web view. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
	private static void assertAnnouncement(Intent intent) {
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The WebView is the first child of the content view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(AppHost.base + "pages/announcement.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void storedAnnouncementOpensAtStartAndOnRequest() throws IOException {
		AppHost.serve();
		ShareManager.updateKey("announcement", AppHost.base + "pages/announcement.html"); // as the online values store it
		Robolectric.buildActivity(AppActivity.class).setup();
		// Running 2500 covers the two-second delay before the announcement opens.
		AppHost.run(2500);
		assertAnnouncement(AppHost.started()); // CymeZo opens it two seconds after the start

		GameAgent.execTask("{\"group\":\"common\",\"func\":\"openAnnouncement\",\"param\":{}}");
		AppHost.run(200);
		assertAnnouncement(AppHost.started());

		// With the stored value empty, the task toasts instead, and nothing is started.
		ShareManager.updateKey("announcement", "");
		GameAgent.execTask("{\"group\":\"common\",\"func\":\"openAnnouncement\",\"param\":{}}");
		AppHost.run(200);
		assertEquals("暂无内容，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.started());
	}
}
