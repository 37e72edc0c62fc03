/*
 * Checks StartFullAdHandler, a singleton. init fetches the start-ad JSON and its image into
 * ShareManager and disk, and guideData fetches the guide JSON into "k_guide". resultOtherAd shows
 * a named ad platform's start ad and reports the outcome to a CommonCallListener. Everything runs
 * in one test because the singleton remembers that it has already fetched, which the second init
 * call relies on.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cymezo.dorletor.general.API;
import cymezo.dorletor.general.BitmapDataHandler;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.listener.CommonCallListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import host.AppHost;
import stubserver.StubServer;

/** Start-ad and guide data from the server, and start ads of the ad platforms. */
@RunWith(RobolectricTestRunner.class)
public class StartFullAdHandlerTest {

	/**
	 * Outcomes in the order the listener received them, compared as a list string such as
	 * "[failed, shown]".
	 */
	private final List<String> results = new ArrayList<String>();

	private CommonCallListener result() {
		return new CommonCallListener() {
			public void onSuccessful() {
				results.add("shown");
			}

			public void onFailure() {
				results.add("failed");
			}
		};
	}

	/**
	 * Polls until the key has any value in ShareManager.
	 */
	private static void waitFor(String key) {
		AppHost.until(() -> ShareManager.getString(key) != null);
	}

	/**
	 * Polls until the image file exists on disk.
	 */
	private static void waitForImage(String name) {
		AppHost.until(() -> BitmapDataHandler.isExis(name));
	}

	@Test
	public void startAdAndGuideData() throws Exception {
		StubServer.start(StubServer.PORT);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RUtils.init(activity); // as StartActivity does
		API.init(activity);
		ShareManager.init(activity);

		StartFullAdHandler.getInstance().init();
		StartFullAdHandler.getInstance().guideData();
		// The guide and the start image arrive independently, so the test waits for both before
		// checking either.
		waitFor("k_guide");
		waitForImage("k_start.png");
		// The start image decodes to the stub server's width of 720, and the JSON gives a duration
		// of 3.
		assertEquals(720, BitmapDataHandler.getDiskBitmap("k_start.png").getWidth());
		assertEquals(3, new JSONObject(ShareManager.getString("k_start_json")).getJSONObject("data").getInt("duration"));
		assertEquals("com.standin.puzzle", new JSONObject(ShareManager.getString("k_guide")).getJSONObject("data")
				.getJSONArray("apps").getJSONObject(0).getString("projectKey"));

		// After the key is cleared, a second init and 1.5 s of running leave it empty, so nothing
		// was fetched again.
		ShareManager.updateKey("k_start_json", null);
		StartFullAdHandler.getInstance().init(); // fetched once only
		AppHost.run(1500);
		assertNull(ShareManager.getString("k_start_json"));

		// An unknown platform fails at once, before the call returns.
		StartFullAdHandler.getInstance().resultOtherAd("NoSuchPlatform", result());
		assertEquals("[failed]", results.toString());
		// The StandIn platform reports nothing until it dismisses its ad; after 1.5 s it reports
		// "shown".
		StartFullAdHandler.getInstance().resultOtherAd("StandIn", result());
		assertEquals(1, results.size()); // shown until the platform dismisses it
		AppHost.run(1500);
		assertEquals("[failed, shown]", results.toString());
		boolean reported = false;
		// The show report counts as sent when a CymeZo log line starts with the listen-success
		// prefix for StandIn.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CymeZo")) {
			reported |= item.msg.startsWith("侦听广告_成功:StandIn#begin#show");
		}
		assertTrue("the server got the start ad's show report", reported);
	}
}
