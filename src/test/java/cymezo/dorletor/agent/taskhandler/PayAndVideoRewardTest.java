/*
 * Sends pay and video tasks to GameAgent and waits, through GameAgentTest.heard with a timeout in
 * ms, for the messages the game receives. The steps share static state and must stay in this
 * order. The first pay fails because EgamePay has not yet been told to pay.
 * EgamePay.setPaysForTest(true) makes the later pays succeed, and the video step reads the
 * deadline that the reward stored in ShareManager.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;

import com.dorletor.agent.GameAgent;
import com.dorletor.agent.GameAgentTest;
import com.dorletor.agent.R;

import cymezo.dorletor.agent.activity.PayActivity;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.general.TimeLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

/**
 * A purchase from the game goes PayTaskHandler → PayManager → Telecom3Pay → EgamePay and
 * its result back to the game; PayActivity pays by SMS. A video ad from the game ends in
 * the reward reaching the game and the ball's next deadline.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAndVideoRewardTest {

	@Test
	public void payAndVideoRewardReachTheGame() throws Exception {
		GameAgentTest.listenToGame();
		AppHost.start();

		// With no payStr and before setPaysForTest, the pay fails. The callback still carries the
		// payId as payResult (1), and a toast names the alias.
		GameAgent.execTask("{\"group\":\"pay\",\"func\":\"pay\",\"param\":{\"payId\":1}}");
		assertTrue(GameAgentTest.heard("[game] payCallBack {\"isSuccess\":false,\"payResult\":1}", 2000));
		assertEquals("抱歉，您的手机不是电信用户，暂无法支付\nalias: TOOL1", ShadowToast.getTextOfLatestToast());

		EgamePay.setPaysForTest(true);
		GameAgent.execTask("{\"group\":\"pay\",\"func\":\"pay\",\"param\":{\"payId\":2,\"payStr\":\"Telecom3\"}}");
		assertTrue(GameAgentTest.heard("[game] payCallBack {\"isSuccess\":true,\"payResult\":2}", 2000));
		// payId 8 gets no callback at all within 500 ms, and the test goes on, showing the app
		// kept running.
		GameAgent.execTask("{\"group\":\"pay\",\"func\":\"pay\",\"param\":{\"payId\":8}}"); // not in kengpay.config
		assertFalse(GameAgentTest.heard("\"payResult\":8", 500)); // no pay, and the app runs on

		PayActivity.start(RUtils.getContext(), 3, 3, "Alipay", "复活");
		Activity payScreen;
		// AppHost.next() yields the next started activity, and others such as the announcement's
		// web view are skipped until a PayActivity or null comes up.
		do { // the announcement's web view may be waiting too
			payScreen = AppHost.next();
		} while (payScreen != null && !(payScreen instanceof PayActivity));
		// The SMS pay button reports success with the payId given to start (3) and finishes the
		// pay screen.
		payScreen.findViewById(R.id.keng_msg_pay).performClick();
		assertTrue(GameAgentTest.heard("[game] payCallBack {\"isSuccess\":true,\"payResult\":3}", 2000));
		assertTrue(payScreen.isFinishing());

		GameAgent.execTask("{\"group\":\"ad\",\"func\":\"showVideoAd\",\"param\":{}}");
		assertTrue(GameAgentTest.heard("[game] videoAdCallBack true", 3000));
		// Polls up to 50 rounds of 100 ms (5 s) until keng_video_init reads "true", before the
		// stored deadline is compared.
		for (int i = 0; i < 50 && !"true".equals(ShareManager.getString("keng_video_init")); i++) {
			AppHost.run(100);
		}
		// The server's VIDEO_INTERVAL is one minute: the next video is due a minute after the reward.
		assertEquals(String.valueOf(TimeLine.getDate() + 60), ShareManager.getString("keng_video_time"));
	}
}
