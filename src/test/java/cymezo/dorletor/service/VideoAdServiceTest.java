/*
 * Drives VideoAdService against the stub server on its fixed port. After start(), the service
 * fetches the server time and stores its init flag. The test then stores a deadline, builds the
 * service and reads the countdown the floating ball shows. Finally it checks that a reward calls
 * the listener and stores a new deadline from VIDEO_INTERVAL.
 */
package cymezo.dorletor.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cymezo.dorletor.ad.AdRewarListener;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.general.TimeLine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import stubserver.StubServer;

/** The video ball counts down to the server's deadline (MM:SSs) and restarts after a reward. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdServiceTest {

	/**
	 * Counts the onRewar calls from the listener below.
	 */
	private int rewards;

	/** Runs the ball's frames until it shows a countdown other than the given one. */
	private static String nextTimer(VideoAdService ball, String other) throws InterruptedException {
		// Steps the main looper 16 ms at a time, for up to 3000 frames, until the text reads like
		// 02:05s and differs from other. If that never happens, the last text is returned so the
		// failed assertion shows it.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(2);
			String text = ball.mTextView.getText().toString();
			if (text.matches("\\d+:\\d\\ds") && !text.equals(other)) {
				return text;
			}
		}
		return ball.mTextView.getText().toString();
	}

	@Test
	public void countdownToServerDeadlineAndReward() throws Exception {
		StubServer.start(StubServer.PORT);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RUtils.init(game);
		API.init(game);
		ShareManager.init(game);
		RUtils.setIsReview(false);
		VideoAdService.setEnble(true);
		VideoAdService.setListener(new AdRewarListener() {
			public void onRewar() {
				rewards++;
			}

			public void onError() {
			}
		});

		VideoAdService.start();
		// Waits until the service start has stored keng_video_init as true.
		AppHost.until(() -> "true".equals(ShareManager.getString("keng_video_init")));
		assertEquals(System.currentTimeMillis() / 1000.0, TimeLine.getDate(), 60); // the server's time in ms, as seconds
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The deadline is 126 s ahead, and the first countdown read is 02:05s, that is 125 s, one
		// second below it.
		ShareManager.updateKey("keng_video_time", String.valueOf(TimeLine.getDate() + 126)); // a stored deadline
		VideoAdService ball = Robolectric.buildService(VideoAdService.class, intent).create().startCommand(0, 1).get();
		assertEquals("02:05s", nextTimer(ball, null));

		// A click before the deadline only shows a toast; no reward is given, as rewards is still
		// 0 until reward() below.
		ball.mFloatView.performClick();
		assertEquals("耐心再等等儿，待会就能领了！", ShadowToast.getTextOfLatestToast());

		// An interval of 12.5 is taken as minutes: 12.5 × 60 = 750 s. The new deadline is
		// therefore now + 750, and the next countdown read is 12:29s, just under 12:30.
		ShareManager.updateKey("VIDEO_INTERVAL", "12.5");
		VideoAdService.reward();
		assertEquals(1, rewards);
		assertEquals("12:29s", nextTimer(ball, "02:05s"));
		assertEquals(String.valueOf(TimeLine.getDate() + 750), ShareManager.getString("keng_video_time"));

		// an interval stored empty counts as none set: 60 s
		ShareManager.updateKey("keng_video_time", null);
		ShareManager.updateKey("VIDEO_INTERVAL", "");
		// A fresh service with no stored deadline sets one from the interval.
		Robolectric.buildService(VideoAdService.class, intent).create().startCommand(0, 1);
		AppHost.until(() -> ShareManager.getString("keng_video_time") != null);
		assertEquals(String.valueOf(TimeLine.getDate() + 60), ShareManager.getString("keng_video_time"));
	}
}
