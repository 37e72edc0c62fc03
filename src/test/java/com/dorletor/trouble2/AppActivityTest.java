/*
 * Starts the game activity through AppHost and checks what it brings up: the SDK singletons,
 * RUtils holding the activity, both ad managers in state 1, the recommend list reaching the game,
 * and the toast after a reward error. Pause and resume are checked by counting log lines before
 * and after each call. Destroy runs under a SecurityManager that turns the process exit into an
 * exception, so the test can go on to check that singletons, context and online data are cleared.
 */
package com.dorletor.trouble2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorletor.agent.GameAgent;
import com.dorletor.agent.GameAgentTest;

import cymezo.dorletor.ad.manager.VideoAdManager;
import cymezo.dorletor.ad.manager.WeightAdManger;
import cymezo.dorletor.agent.CymeZo;
import cymezo.dorletor.agent.taskhandler.GameTaskHandler;
import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.agent.taskhandler.PayTaskHandler;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.service.VideoAdService;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

/**
 * The game activity brings up CymeZo, GameAgent, the ads, the recommend wall and the
 * reward listener, and passes pause, resume and destroy on. After destroy, online values come
 * from the store (online data, then stored value, then "error json").
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/**
	 * Counts exact matches among all CymeZo-tagged lines so far; ShadowLog keeps earlier lines, so
	 * callers compare counts before and after a step.
	 */
	private static int count(String line) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CymeZo")) {
			n += item.msg.equals(line) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void gameActivityRunsTheSdk() throws Exception {
		GameAgentTest.listenToGame();
		AppActivity game = AppHost.start();
		assertNotNull(CymeZo.getInstance());
		assertNotNull(GameAgent.getInstance());
		// RUtils holds the activity itself, not the Application, once the game has started.
		assertSame(game, RUtils.getContext());
		// Both ad managers are read only after the video manager has left state 0.
		AppHost.until(() -> VideoAdManager.getInstance().getState() != 0);
		assertEquals(1, WeightAdManger.getInstance().getState()); // from the ad alliance config
		assertEquals(1, VideoAdManager.getInstance().getState());
		// Waits up to 10 s and matches only the start of the JSON the game receives.
		assertTrue(GameAgentTest.heard("[game] getRecommendAppCallback {\"code\":200,\"data\":[{\"projectKey\":\"com.standin.puzzle\"", 10000));
		// Calls the service's static listener directly to make the reward fail.
		VideoAdService._listener.onError();
		assertEquals("抱歉，暂时无法领取奖励", ShadowToast.getTextOfLatestToast());

		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		// These counts include the lines logged during startup, so they serve as baselines.
		int pauses = count("umeng statisticaling onPause");
		int resumes = count("umeng statisticaling onResume");
		system.callActivityOnPause(game);
		system.callActivityOnResume(game);
		assertEquals(pauses + 1, count("umeng statisticaling onPause"));
		assertEquals(resumes + 1, count("umeng statisticaling onResume"));

		// With no stored value, the online data answers; once a value is stored, it is returned
		// instead, even while online data is loaded.
		ShareManager.updateKey("VIDEO_TITLE", null);
		assertEquals("神秘礼物", OnlineTaskHandler.getOnlineString("VIDEO_TITLE")); // online data
		ShareManager.updateKey("VIDEO_TITLE", "本地");
		assertEquals("本地", OnlineTaskHandler.getOnlineString("VIDEO_TITLE"));

		final int[] exit = { -1 };
		// Turns the exit into a SecurityException that records the status, so the test survives
		// destroy; checkPermission is left empty so everything else is allowed.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit trapped");
			}
		});
		try {
			system.callActivityOnDestroy(game);
			fail("CymeZo.destroy ends the process");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally, so later code in this JVM can exit normally.
			System.setSecurityManager(null);
		}
		// 0 is the status that destroy passed to the exit.
		assertEquals(0, exit[0]);
		assertNull(CymeZo.getInstance());
		assertNull(GameTaskHandler.getInstance());
		assertNull(PayTaskHandler.getInstance());
		assertNull(RUtils.getContext());
		// After destroy, the video manager is back at state 0 and the online data is gone.
		assertEquals(0, VideoAdManager.getInstance().getState());
		assertNull(OnlineTaskHandler.getOnlineData());
		// The stored value survives destroy, and only removing it leaves "error json".
		assertEquals("本地", OnlineTaskHandler.getOnlineString("VIDEO_TITLE"));
		ShareManager.updateKey("VIDEO_TITLE", null);
		assertEquals("error json", OnlineTaskHandler.getOnlineString("VIDEO_TITLE"));
	}
}
