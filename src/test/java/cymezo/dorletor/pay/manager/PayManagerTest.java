/*
 * Tests how PayManager picks a pay channel name. A helper resets the PayManager singleton and
 * inits it with a given list of channel names, and another sets the SIM operator and subscriber id
 * on the shadow TelephonyManager. setUp points six channel names at the no-op TestPay so they
 * initialise without any SDK. Each test then checks getPayChannelString for one SIM case.
 */
package cymezo.dorletor.pay.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import cymezo.dorletor.pay.OnPayListener;
import cymezo.dorletor.pay.Pay;
import cymezo.dorletor.pay.factory.PayClassMapControler;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * PayManager.getPayChannelString picks the channel by SIM operator, mobile priority,
 * forced channel and init order; kengpaysdk.config parsing. Channels are a test Pay class.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	private Application app;

	/**
	 * A Pay that does nothing, so a channel name mapped to it counts as initialised without a real
	 * payment SDK; its channel number is always 0.
	 */
	public static class TestPay extends Pay {
		public TestPay(Context context, OnPayListener listener) {
			super(context, listener);
		}

		public int getPayChannel() {
			return 0;
		}

		public void pay(int feeID) {
		}

		public void query(int feeID) {
		}

		public void destroy() {
		}

		protected void onInit() {
		}
	}

	/** A new PayManager with these channels; names without a pay class keep an empty slot. */
	private PayManager channels(String... names) throws Exception {
		// Clears the static singleton so getInstance builds a fresh manager; otherwise the
		// channels of an earlier call would remain.
		Field f = PayManager.class.getDeclaredField("mPayManager");
		f.setAccessible(true);
		f.set(null, null);
		// The listener is null because these tests only read channel names and never pay.
		PayManager.getInstance().init(app, names, null);
		return PayManager.getInstance();
	}

	private void sim(String operator, String subscriberId) {
		// The tests set the carrier in two ways: operator 46000 for the mobile cases, or an empty
		// operator with a subscriber id starting 46003 or 46001 for the telecom and unicom cases.
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimOperator(operator);
		tm.setSubscriberId(subscriberId);
	}

	@Before
	@SuppressWarnings("unchecked")
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// init reads the channel map from kengpaysdk.config; the loop then points six names at
		// TestPay in that same static map by reflection.
		PayClassMapControler.init(app);
		Field f = PayClassMapControler.class.getDeclaredField("mPayFullClassName");
		f.setAccessible(true);
		for (String name : new String[] { "MM", "AndGame", "Telecom", "Telecom3", "Unicom", "Qihoo360" }) {
			((Map<String, String>) f.get(null)).put(name, TestPay.class.getName());
		}
	}

	@Test
	public void kengpaysdkConfigMapsChannelClasses() {
		// A second init builds a new map from the config alone, so the TestPay entries are gone
		// and only Telecom3 remains; MM then has no class.
		PayClassMapControler.init(app); // replaces the map, test channels included
		assertArrayEquals(new String[] { "Telecom3" }, PayClassMapControler.getSDKPlatformNames());
		assertEquals("com.dorletor.pay.libpaytelecom3.Telecom3Pay", PayClassMapControler.getPayFullClassName("Telecom3"));
		assertNull(PayClassMapControler.getPayFullClassName("MM"));
	}

	@Test
	public void mobileSimFollowsPriority() throws Exception {
		sim("46000", null);
		// With the channel order Telecom, MM, AndGame, the mobile SIM gets AndGame at the default
		// priority and at priority 1, and MM at priority 2.
		PayManager pm = channels("Telecom", "MM", "AndGame");
		assertEquals("AndGame", pm.getPayChannelString("default"));
		pm.setMobilePriority(1);
		assertEquals("AndGame", pm.getPayChannelString("default"));
		pm.setMobilePriority(2);
		assertEquals("MM", pm.getPayChannelString("default"));
		assertEquals("Telecom", pm.getPayChannelString("Telecom")); // an initialised name is kept

		// Without AndGame, the mobile SIM gets MM at the default priority, and a name that was
		// never initialised falls back to the same SIM choice.
		pm = channels("Telecom", "MM");
		assertEquals("MM", pm.getPayChannelString("default"));
		assertEquals("MM", pm.getPayChannelString("Unknown"));
	}

	@Test
	public void telecomAndUnicomSims() throws Exception {
		sim("", "460030000000001");
		// A telecom SIM prefers Telecom3 when both telecom channels are initialised and takes
		// Telecom otherwise.
		assertEquals("Telecom3", channels("MM", "Telecom", "Telecom3").getPayChannelString("default"));
		assertEquals("Telecom", channels("MM", "Telecom").getPayChannelString("default"));

		sim("", "460010000000001");
		assertEquals("Unicom", channels("MM", "Unicom").getPayChannelString("default"));
		// No Unicom channel: the first initialised one, passing slots without a pay class.
		assertEquals("MM", channels("Nobody", "MM", "Telecom").getPayChannelString("default"));
	}

	@Test
	public void noSimUsesQihooThenFirstChannelThenDefault() throws Exception {
		// With neither an operator nor a subscriber id, the choice is Qihoo360 if initialised,
		// else the first initialised channel; with no pay class at all, the name passed in comes
		// back unchanged.
		sim("", null);
		assertEquals("Qihoo360", channels("MM", "Qihoo360").getPayChannelString("default"));
		assertEquals("Telecom", channels("Telecom", "MM").getPayChannelString("default"));
		assertEquals("default", channels("Nobody").getPayChannelString("default"));
	}

	@Test
	public void forcedChannelWinsUnlessIgnored() throws Exception {
		sim("46000", null);
		PayManager pm = channels("Telecom", "MM");
		// A forced channel beats both the default and an explicit initialised name. Only the
		// argument ignore bypasses it, giving the SIM choice, and a forced name that was never
		// initialised is skipped.
		pm.setMandatoryPayString("Telecom");
		assertEquals("Telecom", pm.getPayChannelString("default"));
		assertEquals("Telecom", pm.getPayChannelString("MM"));
		assertEquals("MM", pm.getPayChannelString("ignore"));
		pm.setMandatoryPayString("Gone");
		assertEquals("MM", pm.getPayChannelString("default"));
	}
}
