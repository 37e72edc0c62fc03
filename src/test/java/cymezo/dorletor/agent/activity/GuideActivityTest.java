/*
 * Follows the launch chain from StartActivity through GuideActivity and VideoStartActivity to
 * AppActivity with AppHost serving. The guide is destroyed only after the game screen is set up. A
 * common task from the game then still opens a web page, showing the guide's destroy leaves the
 * game its GameTaskHandler. A second test feeds VideoTaskHandler.runActivity a class name that
 * does not exist.
 */
package cymezo.dorletor.agent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dorletor.agent.GameAgent;
import com.dorletor.agent.R;
import com.dorletor.trouble2.AppActivity;

import cymezo.dorletor.agent.taskhandler.VideoTaskHandler;
import cymezo.dorletor.general.ShareManager;

import host.AppHost;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launch chain with the start video off: the system destroys the finished guide only after the game
 * screen is up, and the game's common funcs still have their GameTaskHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	@Test
	public void guideDestroyedAfterTheGameLeavesTheGameItsHandler() throws IOException {
		AppHost.serve();
		AppHost.meta("is_DisableGameMessage", "open");
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent[] started = new Intent[1];
		// The intent is captured through an array element because a lambda can only assign through
		// effectively final locals.
		AppHost.until(() -> (started[0] = AppHost.started()) != null);
		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, started[0]).setup();
		ViewPager pager = (ViewPager) ((ViewGroup) guide.get().findViewById(android.R.id.content)).getChildAt(0);
		// The start button is on the guide's last page; run(500) lets the pager settle before the
		// click.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppHost.run(500);
		guide.get().findViewById(R.id.iv_start).performClick();
		Robolectric.buildActivity(VideoStartActivity.class, AppHost.started()).setup(); // no video: on to the game
		Robolectric.buildActivity(AppActivity.class, AppHost.started()).setup();
		// Destroying the guide after AppActivity's setup is the order the guide's destroy must
		// survive.
		guide.pause().stop().destroy();

		ShareManager.updateKey("announcement", AppHost.base + "pages/announcement.html");
		GameAgent.execTask("{\"group\":\"common\",\"func\":\"openAnnouncement\",\"param\":{}}");
		AppHost.run(200);
		Intent page = AppHost.started();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
	}

	@Test
	public void videoEndWithoutAGameClassOnlyFinishes() {
		// Drains every pending started intent, so the final assertNull sees only what this test
		// starts.
		while (AppHost.started() != null) {
			// what an earlier test opened
		}
		// mContext is static and the activity is built but not set up, which is enough for
		// runActivity to finish it.
		VideoTaskHandler.mContext = Robolectric.buildActivity(VideoStartActivity.class).get();
		// With no such class, runActivity only finishes the context and starts nothing.
		VideoTaskHandler.runActivity("com.example.NoSuchActivity");
		assertTrue(VideoTaskHandler.mContext.isFinishing());
		assertNull(AppHost.started());
	}
}
