/*
 * Starts AppActivity with an app key the server refuses, then waits until WeightAdManger has left
 * state 0, which proves it initialised from the manifest. It then sends the showAd and showVideoAd
 * tasks to GameAgent as JSON and checks the dialog text and the callback the game hears.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorletor.agent.GameAgent;
import com.dorletor.agent.GameAgentTest;
import com.dorletor.trouble2.AppActivity;

import cymezo.dorletor.ad.manager.WeightAdManger;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * When the server refuses the ad alliance config with a JSON error, the platforms
 * come from the manifest's AD_COLLECTION_default: the interstitial shows and the reward reaches
 * the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAllianceFallbackTest {

	@Test
	public void refusedAllianceConfigFallsBackToTheManifest() throws Exception {
		// Listening starts before the game comes up, so the later video callback is captured.
		GameAgentTest.listenToGame();
		AppHost.serve();
		AppHost.meta("KENG_APPKEY", "unknown-appkey"); // answered 403 with a JSON body
		Robolectric.buildActivity(AppActivity.class).setup();
		AppHost.until(() -> WeightAdManger.getInstance().getState() != 0);

		GameAgent.execTask("{\"group\":\"ad\",\"func\":\"showAd\",\"param\":{}}");
		// The run lets the show task reach the main looper before the latest dialog is read.
		AppHost.run(500);
		TextView ad = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals("Stand-in interstitial ad", ad.getText().toString());
		GameAgent.execTask("{\"group\":\"ad\",\"func\":\"showVideoAd\",\"param\":{}}");
		// Waits up to 3000 for the game to hear exactly this callback line with true.
		assertTrue(GameAgentTest.heard("[game] videoAdCallBack true", 3000));
	}
}
