/*
 * Checks, by counting the SDK's log lines under the CymeZo tag, that ExtensionHandler loads the
 * Statistical extension on init and forwards lifecycle and reflective extension calls to it. It
 * also checks that calls to classes it never loaded are logged instead of run, that the share
 * callback is kept, and that all forwarding stops after destroy.
 */
package cymezo.dorletor.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import cymezo.dorletor.agent.other.UMengSDK;
import cymezo.dorletor.agent.taskhandler.BarrageTaskHandler;
import cymezo.dorletor.agent.taskhandler.GameTaskHandler;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.share.ShareCallBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * kengextension.config's Statistical (Umeng analytics) is loaded and gets the lifecycle;
 * extension(class, method, args) reaches only loaded classes; share, feedback and barrage go
 * through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionHandlerTest {

	/**
	 * Collects every message logged under the CymeZo tag so far. ShadowLog keeps them for the
	 * whole test, so counts grow across the steps rather than reset.
	 */
	private static List<String> sdkLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CymeZo")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/**
	 * Counts exact matches only, so a longer line such as the onPause one is not counted as the
	 * bare statisticaling line.
	 */
	private static int count(String line) {
		int n = 0;
		for (String s : sdkLog()) {
			n += s.equals(line) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void statisticalExtensionAndCalls() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RUtils.init(game);
		ExtensionHandler.init(game);
		// Init loads the extension once, and the extension logs its own start line once.
		assertEquals(1, count("扩展已载入：com.dorletor.extend.Statistical"));
		assertEquals(1, count("umeng statisticaling"));

		ExtensionHandler.pause();
		ExtensionHandler.resume();
		// Together with pause() above, this is the second onPause; resume() gives the single
		// onResume.
		ExtensionHandler.extension("com.dorletor.extend.Statistical", "onPause");
		// The extra argument finds no matching method, so nothing is forwarded and one
		// no-such-method line is logged instead of a third onPause.
		ExtensionHandler.extension("com.dorletor.extend.Statistical", "onPause", "extra");
		assertEquals(2, count("umeng statisticaling onPause"));
		assertEquals(1, count("umeng statisticaling onResume"));
		assertEquals(1, count("扩展没有该方法：com.dorletor.extend.Statistical.onPause"));
		// exit gives false here, with only Statistical loaded.
		assertFalse(ExtensionHandler.exit());

		// Share, feedback and barrage each go through ExtensionHandler to a UMeng class that was
		// not loaded, so each yields one not-loaded line and no call.
		GameTaskHandler handler = GameTaskHandler.init(game);
		handler.share("http://a.example.com/i.png", "title", "des", "http://a.example.com", "http://w.example.com");
		handler.feedback();
		BarrageTaskHandler.connect("device-1");
		assertEquals(1, count("扩展未载入：com.dorletor.extend.umeng.UMengShare"));
		assertEquals(1, count("扩展未载入：com.dorletor.extend.umeng.UMengFeedback"));
		assertEquals(1, count("扩展未载入：com.dorletor.extend.umeng.UMengMMQTMessage"));
		ShareCallBack callBack = new ShareCallBack() {
			public void onShare(int code, String message) {
			}
		};
		handler.setShareCallBack(callBack);
		assertSame(callBack, ExtensionHandler.getShareCallBack());

		UMengSDK.getInstance().init(game, null); // no Umeng agent component in this build

		// After destroy, pause no longer reaches the extension, so the onPause count stays at 2,
		// and the stored share callback is cleared.
		ExtensionHandler.destroy();
		ExtensionHandler.pause();
		assertEquals(2, count("umeng statisticaling onPause"));
		assertNull(ExtensionHandler.getShareCallBack());
	}
}
