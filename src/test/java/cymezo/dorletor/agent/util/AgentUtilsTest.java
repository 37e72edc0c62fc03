/*
 * Covers GPSLocation storing fixes in ShareManager, the toast from Utils.openUrl when no app can
 * open a link, and a start whose pay_use_priority online value is empty. It also tests
 * Utils.getJSONStringConfig and getJSONIntConfig. Both read the first entry with the given name
 * from a config's "data" array. A value already stored in ShareManager under that name wins over
 * the config, as the string test shows.
 */
package cymezo.dorletor.agent.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cymezo.dorletor.agent.activity.StartActivity;
import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.general.ShareManager;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** GPS, links, and the online values: their readers in Utils and a bad pay priority. */
@RunWith(RobolectricTestRunner.class)
public class AgentUtilsTest {

	@Before
	public void setUp() {
		ShareManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void gpsFixReachesTheStore() {
		new GPSLocation().start(RuntimeEnvironment.getApplication()); // as GameApplication.init does
		// Before any fix, the stored latitude is "0.0".
		assertEquals("0.0", ShareManager.getString("cymezo_latitude"));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.25);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// The simulated fix reaches the listener only once the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("30.5", ShareManager.getString("cymezo_latitude"));
		assertEquals("114.25", ShareManager.getString("cymezo_longitude"));
	}

	@Test
	public void linkNoAppCanOpenGetsTheToast() {
		// With activity checking on, starting an intent that no activity resolves fails, so
		// openUrl must catch it and show the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Utils.openUrl(Robolectric.buildActivity(Activity.class).setup().get(), "http://example.com/");
		assertEquals("抱歉，超链接无效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payPriorityThatIsNoNumberLeavesTheStartGoing() throws Exception {
		// The server answers pay_use_priority as an empty string, which is no number. The start
		// must still open the guide or the start video, and the empty value is stored as it came.
		AppHost.meta("KENG_SERVER", AppHost.answer("{\"code\":200,\"data\":[{\"name\":\"pay_use_priority\",\"value\":\"\"}]}"));
		Robolectric.buildActivity(StartActivity.class).setup();
		AppHost.until(() -> AppHost.started() != null); // the guide or the start video
		// Stops the start screen's timer before the next test can see it fire.
		OnlineTaskHandler.destroy();
		assertEquals("", ShareManager.getString("pay_use_priority"));
	}

	@Test
	public void jsonStringConfig() throws Exception {
		JSONObject config = new JSONObject("{\"data\":[{\"name\":\"k\",\"value\":\"v\"},{\"name\":\"e\",\"value\":\"\"},"
				+ "{\"name\":\"k\",\"value\":\"later\"}]}");
		// The first "k" entry wins over the later "later". An empty value, a missing name, a null
		// config and a "data" that is no array all give "error json".
		assertEquals("v", Utils.getJSONStringConfig(config, "k"));
		assertEquals("error json", Utils.getJSONStringConfig(config, "e"));
		assertEquals("error json", Utils.getJSONStringConfig(config, "missing"));
		assertEquals("error json", Utils.getJSONStringConfig(null, "k"));
		assertEquals("error json", Utils.getJSONStringConfig(new JSONObject("{\"data\":{}}"), "k"));
		// Once "k" is stored in ShareManager, that value is returned even when the config is null.
		ShareManager.updateKey("k", "stored");
		assertEquals("stored", Utils.getJSONStringConfig(config, "k"));
		assertEquals("stored", Utils.getJSONStringConfig(null, "k"));
	}

	@Test
	public void jsonIntConfig() throws Exception {
		JSONObject config = new JSONObject("{\"data\":[{\"name\":\"n\",\"value\":5},{\"name\":\"s\",\"value\":\"x\"},"
				+ "{\"name\":\"n\",\"value\":7},{\"name\":\"t\",\"value\":\"12\"}]}");
		// The first "n" gives 5 rather than 7, and the string "12" is parsed to 12. A non-number
		// "x", a missing name and a null config all give 0.
		assertEquals(5, Utils.getJSONIntConfig(config, "n"));
		assertEquals(12, Utils.getJSONIntConfig(config, "t"));
		assertEquals(0, Utils.getJSONIntConfig(config, "s"));
		assertEquals(0, Utils.getJSONIntConfig(config, "missing"));
		assertEquals(0, Utils.getJSONIntConfig(null, "n"));
	}
}
