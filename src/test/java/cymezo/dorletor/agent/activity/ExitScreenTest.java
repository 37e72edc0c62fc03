/*
 * Runs GameTaskHandler's exit flow on a plain activity, with AppHost serving the exit ad. Before
 * the exit ad has loaded, an exit call with a message only toasts it, and an exit call without one
 * finishes the activity and kills the process. Once ExitTaskHandler reports loaded, exit starts
 * ExitActivity. Each of its three buttons is then checked on a fresh screen built from the same
 * intent.
 */
package cymezo.dorletor.agent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.dorletor.agent.R;

import cymezo.dorletor.agent.taskhandler.ExitTaskHandler;
import cymezo.dorletor.agent.taskhandler.GameTaskHandler;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;

import host.AppHost;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Exit without a carrier exit: press twice while the exit ad is loading, then the exit ad screen. */
@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {
	/**
	 * Checks the intent targets ExitActivity and builds a set-up screen from it, so one intent can
	 * serve each button check.
	 */
	private static Activity screen(Intent intent) {
		assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
	}

	@Test
	public void pressTwiceThenTheExitAdScreenAndItsButtons() throws IOException {
		AppHost.serve();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// as CymeZo.init does, without a pay channel
		RUtils.init(game);
		API.init(game);
		GameTaskHandler.init(game);
		ExitTaskHandler.init(game);

		// the exit ad's answer has not been taken from the main looper yet
		GameTaskHandler.getInstance().exit("再按一次退出");
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());
		// A second call before loading finishes the game and kills the process; clearing the
		// killed list lets the later checks see only kills caused by the screen's buttons.
		GameTaskHandler.getInstance().exit();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();

		AppHost.until(() -> ExitTaskHandler.getInstance().isLoaded());
		GameTaskHandler.getInstance().exit();
		Intent intent = AppHost.started();
		Activity screen = screen(intent);
		// The title and text come from the served exit ad; the alpha values show the text visible
		// and the image hidden.
		assertEquals("休息一下", ((TextView) screen.findViewById(R.id.timu)).getText().toString());
		assertEquals("明天再来，签到奖励翻倍！", ((TextView) screen.findViewById(R.id.txtShow)).getText().toString());
		assertEquals(1f, screen.findViewById(R.id.txtShow).getAlpha(), 0f);
		assertEquals(0f, screen.findViewById(R.id.iamgeShow).getAlpha(), 0f);

		// Closing finishes the screen without starting anything.
		screen.findViewById(R.id.exit_close).performClick();
		assertTrue(screen.isFinishing());
		assertNull(AppHost.started());

		screen = screen(intent);
		// Enter starts two activities, the home screen and then WebViewActivity on the event page,
		// and, like close, kills no process.
		screen.findViewById(R.id.keng_enter).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(AppHost.started().hasCategory(Intent.CATEGORY_HOME)); // the latest first
		Intent page = AppHost.started();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(AppHost.base + "pages/event.html", page.getStringExtra("url"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		screen = screen(intent);
		// Only the exit button kills the process.
		screen.findViewById(R.id.keng_exit_btn).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
