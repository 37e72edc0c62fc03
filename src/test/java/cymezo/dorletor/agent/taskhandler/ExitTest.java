/*
 * Drives the game's "common/exit" task through GameAgent and checks which exit screen answers it.
 * The exit helper sends the task, lets the host run for 200 ms and returns the latest alert
 * dialog. The test calls it three times in a fixed order: cancel, then with the rule on, then
 * confirm. The isDisableThirdPartyExit rule is static state that every later exit reads, so the
 * test sets it back to false before the final confirm.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.dorletor.agent.GameAgent;
import com.dorletor.trouble2.AppActivity;

import cymezo.dorletor.agent.activity.ExitActivity;
import cymezo.dorletor.agent.taskhandler.rules.RuleHandler;

import host.AppHost;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The game's exit goes to the carrier's exit dialog (Telecom3 through EgamePay). */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	/**
	 * Returns the most recent dialog even when this call showed none, so a caller can use
	 * assertSame to prove that no new dialog appeared.
	 */
	private static AlertDialog exit() {
		GameAgent.execTask("{\"group\":\"common\",\"func\":\"exit\",\"param\":{}}");
		AppHost.run(200);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void gameExitAsksTheCarrierDialog() throws IOException {
		AppHost.serve();
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Blocks until the exit ad has loaded, so the carrier dialog below is shown even though an
		// ad could have been.
		AppHost.until(() -> ExitTaskHandler.getInstance().isLoaded());
		assertTrue(ExitTaskHandler.getInstance().isLoaded()); // the exit ad is ready, yet the carrier comes first

		AlertDialog dialog = exit();
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage());
		// Cancelling must only close the dialog: the game does not finish and the process is not
		// killed.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(200);
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// the rule turns the carrier's exit off: the exit ad screen instead
		RuleHandler.addRule("isDisableThirdPartyExit", true);
		// The same dialog object means no new dialog was shown; the started intent shows
		// ExitActivity took its place.
		assertSame(dialog, exit());
		assertEquals(ExitActivity.class.getName(),
				AppHost.started().getComponent().getClassName());
		// Reset here, or the final confirm would open ExitActivity instead of the dialog.
		RuleHandler.addRule("isDisableThirdPartyExit", false);

		dialog = exit();
		// Confirming both finishes the game activity and kills its own process, as the shadow
		// records.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
