/*
 * Covers the two ways into more games. The moreGame task goes to the carrier's game centre, which
 * is unavailable here, so it only shows a toast and starts nothing. IpeakRecommendActivity.open
 * builds a recommend URL from the online values and passes it as the "url" extra. The page then
 * loads it in a portrait or a landscape web view, or shows a notice text instead.
 * AppHost.started() hands back one started intent per call, so the empty while loops drain
 * whatever the start opened before each check.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorletor.agent.GameAgent;
import com.dorletor.agent.R;
import com.dorletor.trouble2.AppActivity;

import cymezo.dorletor.agent.activity.IpeakRecommendActivity;
import cymezo.dorletor.agent.activity.StartActivity;

import host.AppHost;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** More games, from the pay channel or from the recommend page. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameTest {
	/**
	 * Runs after each test, because the start screen leaves a timer running that would otherwise
	 * fire in the next one.
	 */
	@After
	public void stopTheStartTimer() {
		OnlineTaskHandler.destroy(); // else a start screen's timer opens the guide during the next test
	}

	@Test
	public void gameOpensTheCarrierMoreGames() throws IOException {
		AppHost.serve();
		Robolectric.buildActivity(AppActivity.class).setup();
		// Each call takes one started intent off the queue, so the loop ends with it empty and the
		// later assertNull sees only what moreGame starts.
		while (AppHost.started() != null) {
			// what the start opened
		}
		GameAgent.execTask("{\"group\":\"common\",\"func\":\"moreGame\",\"param\":{}}");
		AppHost.run(200);
		assertEquals("更多游戏：运营商游戏中心暂不可用", ShadowToast.getTextOfLatestToast()); // EgamePay's game centre
		// The unavailable game centre must not start any activity, only show the toast.
		assertNull(AppHost.started());
	}

	/**
	 * The orientation is requested before setup, so the page's creation already sees landscape and
	 * inflates the r_l layout rather than the r_p one.
	 */
	private static Activity page(Intent intent, boolean landscape) {
		ActivityController<IpeakRecommendActivity> page = Robolectric.buildActivity(IpeakRecommendActivity.class, intent);
		if (landscape) {
			page.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		return page.setup().get();
	}

	@Test
	public void recommendPageLoadsItsUrlInEitherLayout() throws IOException {
		AppHost.serve();
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get(); // the online values' context
		while (AppHost.started() != null) {
		}
		// The URL's appKey, channel and projectKey come from the online values that the
		// StartActivity above loaded.
		IpeakRecommendActivity.open(start);
		Intent intent = AppHost.started();
		String url = AppHost.base
				+ "sdk/getRecommendsWeb?appKey=trouble2-appkey&channel=trouble2&projectKey=com.dorletor.trouble2";
		assertEquals(url, intent.getStringExtra("url"));

		Activity portrait = page(intent, false);
		// A portrait page appends isHorizontal=0 to the URL it was given, and its back button
		// finishes it.
		assertEquals(url + "&isHorizontal=0", shadowOf((WebView) portrait.findViewById(R.id.r_p_web)).getLastLoadedUrl());
		portrait.findViewById(R.id.r_p_backImgBtn).performClick();
		assertTrue(portrait.isFinishing());

		Activity landscape = page(intent, true);
		// The landscape layout has no portrait web view, so finding r_p_web yields null and the
		// URL carries isHorizontal=1.
		assertNull(landscape.findViewById(R.id.r_p_web));
		assertEquals(url + "&isHorizontal=1", shadowOf((WebView) landscape.findViewById(R.id.r_l_web)).getLastLoadedUrl());

		// A copy of the intent with imageStyle "notice" shows the text "暂无内容" as the first child
		// of the content root, and no web view at all.
		Activity notice = page(new Intent(intent).putExtra("imageStyle", "notice"), false);
		ViewGroup shown = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("暂无内容", ((TextView) shown.getChildAt(0)).getText().toString());
		assertNull(notice.findViewById(R.id.r_p_web));
	}
}
