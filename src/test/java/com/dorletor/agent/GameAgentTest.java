/*
 * Drives GameAgent's static entry points with JSON strings, the way the game calls them, after
 * AppHost.start() brings the app up and the ad manager leaves state 0. Output reaching the game's
 * native side is seen by copying System.out into a static buffer. heard() polls that buffer while
 * AppHost.run advances the app in 100 ms steps. Boolean and string tasks are checked for known
 * funcs, unknown funcs and text that is not JSON. The review rule is switched on and off around
 * the audit checks, and grouped ad tasks are checked through the latest AlertDialog.
 */
package com.dorletor.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import cymezo.dorletor.ad.manager.WeightAdManger;
import cymezo.dorletor.agent.taskhandler.rules.RuleHandler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;

/**
 * The game's calls through GameAgent in the started game (boolean, string and grouped
 * tasks, unknown funcs, bad JSON, tickling), with the interstitial and start ad through
 * the ad group and the review switch (is_review_forever).
 */
@RunWith(RobolectricTestRunner.class)
public class GameAgentTest {

	/**
	 * Static and never cleared, so it keeps everything printed since the first listenToGame() in
	 * this JVM, output of earlier tests included.
	 */
	private static final ByteArrayOutputStream game = new ByteArrayOutputStream();

	/** Whether the game's native side received the line, waiting up to about ms for it. */
	public static boolean heard(String line, long ms) throws Exception {
		// Decodes the whole buffer on each round; with ms 1000 it checks at most 10 times,
		// advancing the app 100 ms between checks.
		for (long t = 0; t < ms && !game.toString("UTF-8").contains(line); t += 100) {
			AppHost.run(100);
		}
		// A final check after the loop, so a line that arrived during the last step still counts.
		return game.toString("UTF-8").contains(line);
	}

	public static void listenToGame() throws Exception {
		// Captures the current stream first, so the copy still echoes everything to it.
		final PrintStream out = System.out;
		// Each call wraps whatever System.out is at that moment, so a second call makes every byte
		// land in game twice; contains() still matches.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				game.write(b);
			}
		}, true, "UTF-8"));
	}

	private static boolean task(String json) {
		return GameAgent.execBooleanTask(json);
	}

	private static String text(String json) {
		return GameAgent.execStringTask(json);
	}

	private static AlertDialog adShown(String json) {
		GameAgent.execTask(json);
		// Half a second of app time lets the ad appear before the latest dialog is read; if none
		// appeared, the dialog returned is an older one.
		AppHost.run(500);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void gameCallsThroughTheBridge() throws Exception {
		listenToGame();
		AppHost.start();
		// Ad tasks below need the ad manager set up, so the test waits until its state is no
		// longer 0.
		AppHost.until(() -> WeightAdManger.getInstance().getState() != 0);

		assertTrue(task("{\"func\":\"isNetworkAvailable\"}"));
		assertTrue(task("{\"func\":\"checkApp\",\"packageName\":\"com.dorletor.trouble2\"}"));
		assertFalse(task("{\"func\":\"checkApp\",\"packageName\":\"com.example.absent\"}"));
		assertFalse(task("{\"func\":\"isAudit\"}")); // the server's review switch is off
		assertFalse(task("{\"func\":\"isRefusedToURL\"}"));
		// The rule makes both checks below true even though the server's switch is off; it is set
		// back to false right after, so later tasks see the normal state.
		RuleHandler.addRule("is_review_forever", true);
		assertTrue(task("{\"func\":\"isAudit\"}"));
		assertTrue(task("{\"func\":\"isRefusedToURL\"}"));
		RuleHandler.addRule("is_review_forever", false);
		// An unknown func and text that is not JSON both come back false instead of throwing.
		assertFalse(task("{\"func\":\"noSuchFunc\"}"));
		assertFalse(task("not json"));

		assertEquals("trouble2", text("{\"func\":\"getChannel\"}"));
		assertEquals("trouble2-umeng", text("{\"func\":\"getUMAPPKey\"}"));
		assertEquals("1", text("{\"func\":\"getVersionCode\"}"));
		assertEquals("Telecom3", text("{\"func\":\"getPayChannel\"}"));
		assertEquals("神秘礼物", text("{\"func\":\"getOnlneData\",\"param\":{\"key\":\"VIDEO_TITLE\"}}"));
		// A key absent from the online data yields the text "error json", while a task with no
		// param at all yields null.
		assertEquals("error json", text("{\"func\":\"getOnlneData\",\"param\":{\"key\":\"no_such_key\"}}"));
		assertNull(text("{\"func\":\"getOnlneData\"}"));
		assertNull(text("{\"func\":\"noSuchFunc\"}"));
		assertNull(text("{func"));

		AlertDialog ad = adShown("{\"group\":\"ad\",\"func\":\"showAd\",\"param\":{}}");
		assertEquals("Stand-in interstitial ad", ((TextView) ad.findViewById(android.R.id.message)).getText().toString());
		ad.dismiss();
		// Naming the platform that just showed in unShowAdNames leaves nothing to show, so the
		// latest dialog is still the dismissed one.
		assertFalse(adShown("{\"group\":\"ad\",\"func\":\"showAd\",\"param\":{\"unShowAdNames\":[\"StandIn\"]}}").isShowing());
		// An unknown func, an unknown group and a missing param must each be ignored without
		// throwing; nothing is asserted about them.
		GameAgent.execTask("{\"group\":\"common\",\"func\":\"noSuchFunc\",\"param\":{}}");
		GameAgent.execTask("{\"group\":\"nobody\",\"func\":\"pay\",\"param\":{}}");
		GameAgent.execTask("{\"group\":\"ad\",\"func\":\"showAd\"}");
		// An empty exclusion list allows that platform again, so a new dialog appears.
		assertNotSame(ad, adShown("{\"group\":\"ad\",\"func\":\"showAd\",\"param\":{\"unShowAdNames\":[]}}"));

		// A platform tag with no matching platform must report false back to the game within about
		// a second.
		GameAgent.execTask("{\"group\":\"ad\",\"func\":\"showStartAd\",\"param\":{\"adTag\":\"NoSuchPlatform\"}}");
		assertTrue(heard("[game] startAdCallBack false", 1000));
		GameAgent.execTask("{\"group\":\"ad\",\"func\":\"showStartAd\",\"param\":{\"adTag\":\"StandIn\"}}");
		assertTrue(heard("[game] startAdCallBack true", 3000));

		// Tickling with this key must make the game receive an umengFeedback line carrying an
		// empty JSON object.
		GameAgent.getInstance().tickling("uemngSync");
		assertTrue(heard("[game] umengFeedback {}", 1000));
	}
}
