/*
 * Drives WeightAdManger and VideoAdManager with test ad classes that mapClass adds to
 * AdClassMapControler's private maps by reflection. draw replaces each manager's mRandom so that
 * every pick uses a chosen number. TestAd and TestVideo append every show call to attempts and
 * report failure when their name is in failing; shown() then returns the first name that actually
 * displayed. The managers are singletons initialised once per process, guarded by getState() == 0,
 * so their configs carry across tests while setUp and the helpers reset the static lists.
 */
package cymezo.dorletor.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cymezo.dorletor.ad.Ad;
import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.AdRewarListener;
import cymezo.dorletor.ad.VideoAd;
import cymezo.dorletor.ad.factory.AdClassMapControler;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.service.VideoAdService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Weighted interstitial pick, skip list, fallback; video pick with wraparound and
 * onError; kengad.config parsing. Platforms are test adapters that record what they were asked.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {

	/**
	 * Every show call in call order; showAd and showVideo clear it before each pick.
	 */
	static final List<String> attempts = new ArrayList<String>();
	static final Set<String> failing = new HashSet<String>();
	/**
	 * Each bound passed to the replaced nextInt, which shows the weight total the manager drew
	 * against.
	 */
	static final List<Integer> bounds = new ArrayList<Integer>();
	/**
	 * Counts onError calls from the VideoAdService listener; setUp resets it.
	 */
	static int videoErrors;

	public static class TestAd extends Ad {
		public TestAd(Context context, AdListener listener) {
			super(context, listener);
		}

		/**
		 * Returning false reports a failed show, which makes the manager try another ad.
		 */
		public Boolean show() {
			attempts.add(adName);
			return !failing.contains(adName);
		}

		public void destroy() {
		}
	}

	public static class TestVideo extends VideoAd {
		public TestVideo(Context context, AdListener listener) {
			super(context, listener);
		}

		public Boolean show() {
			attempts.add(adName);
			return !failing.contains(adName);
		}

		public void destroy() {
		}
	}

	@SuppressWarnings("unchecked")
	private static void mapClass(String mapField, String name, Class<?> cls) throws Exception {
		Field f = AdClassMapControler.class.getDeclaredField(mapField);
		f.setAccessible(true);
		((Map<String, String>) f.get(null)).put(name, cls.getName());
	}

	/** Makes the manager's next random draw return value (and records the bound it was asked for). */
	private static void draw(Object manager, final int value) throws Exception {
		// getDeclaredField finds only fields declared on the manager's own class, so mRandom must
		// live there.
		Field f = manager.getClass().getDeclaredField("mRandom");
		f.setAccessible(true);
		f.set(manager, new Random() {
			// The same value is returned whatever the bound, so callers must pass a value below
			// the weight total for a real pick.
			public int nextInt(int bound) {
				bounds.add(bound);
				return value;
			}
		});
	}

	/**
	 * The first attempted name not in failing is the ad that displayed; null when every attempt
	 * failed or none was made.
	 */
	private static String shown() {
		for (String name : attempts) {
			if (!failing.contains(name)) {
				return name;
			}
		}
		return null;
	}

	/**
	 * The names in unShow are passed to show as the list of ads to skip.
	 */
	private static String showAd(int rand, String... unShow) throws Exception {
		attempts.clear();
		draw(WeightAdManger.getInstance(), rand);
		WeightAdManger.getInstance().show(unShow);
		return shown();
	}

	private static String showVideo(int rand) throws Exception {
		attempts.clear();
		draw(VideoAdManager.getInstance(), rand);
		VideoAdManager.getInstance().show();
		return shown();
	}

	@Before
	public void setUp() throws Exception {
		ShareManager.init(RuntimeEnvironment.getApplication());
		failing.clear();
		bounds.clear();
		if (WeightAdManger.getInstance().getState() == 0) {
			AdClassMapControler.init(RuntimeEnvironment.getApplication());
			for (String name : new String[] { "A", "B", "C", "D" }) {
				mapClass("mAdFullClassName", name, TestAd.class);
				mapClass("mVideoAdFullClassName", "V" + name, TestVideo.class);
			}
			// X has no class and D a weight of 0: both are dropped, so the weights sum to 3+5+2.
			WeightAdManger.getInstance().init(RuntimeEnvironment.getApplication(),
					"[{name:A,weight:3},{name:X,weight:4},{name:B,weight:5},{name:D,weight:0},{name:C,weight:2}]", null);
			// VX has no mapped class and is dropped, leaving VA 3, VB 1, VC 2 in that order, a
			// total of 6.
			VideoAdManager.getInstance().init(RuntimeEnvironment.getApplication(),
					"[{name:VA,weight:3},{name:VX,weight:9},{name:VB,weight:1},{name:VC,weight:2}]", null);
		}
		VideoAdService.setListener(new AdRewarListener() {
			public void onRewar() {
			}

			public void onError() {
				videoErrors++;
			}
		});
		videoErrors = 0;
	}

	@Test
	public void kengadConfigMapsPlatformClasses() {
		// The second init must keep the test mappings mapClass added, which the assertion on A
		// checks.
		AdClassMapControler.init(RuntimeEnvironment.getApplication()); // a second init keeps the maps
		// The platform from the configuration file maps full-screen, video and start classes but
		// no banner class.
		assertEquals("adstandin.StandInAd", AdClassMapControler.getAdFullClassName("StandIn"));
		assertEquals("adstandin.StandInVideoAd", AdClassMapControler.getVideoClassName("StandIn"));
		assertEquals("adstandin.StandInStartAd", AdClassMapControler.getStartClassName("StandIn"));
		assertNull(AdClassMapControler.getBannerClassName("StandIn"));
		assertNull(AdClassMapControler.getVideoClassName("Nobody"));
		assertEquals(TestAd.class.getName(), AdClassMapControler.getAdFullClassName("A"));
		assertTrue(Arrays.asList(AdClassMapControler.getSDKPlatformNames()).contains("StandIn"));
	}

	@Test
	public void weightedPickIsCumulative() throws Exception {
		// Cumulative ranges: A covers 0–2, B 3–7, C 8–9, so rand 4 picks B; each pick makes
		// exactly one attempt, the bound is 3+5+2 = 10, and the last pick, C, stays the current
		// name.
		String[] expected = { "A", "A", "A", "B", "B", "B", "B", "B", "C", "C" };
		for (int rand = 0; rand < 10; rand++) {
			assertEquals("rand " + rand, expected[rand], showAd(rand));
			assertEquals(Arrays.asList(expected[rand]), attempts);
		}
		assertEquals(Integer.valueOf(10), bounds.get(0));
		assertEquals("C", WeightAdManger.getInstance().getCurrentAdName());
	}

	@Test
	public void skippedAdFallsBackInConfigOrder() throws Exception {
		// rand 0 falls in A's range, but A is skipped, so the next unskipped ad in config order,
		// B, shows; with A and B skipped, rand 3 and rand 9 both end at C.
		assertEquals("B", showAd(0, "A"));
		assertEquals("C", showAd(3, "A", "B"));
		assertEquals("C", showAd(9, "A", "B"));
		assertNull(showAd(5, "A", "B", "C"));
		// The key "ignore_ad_disable" set to "true" makes show ignore the skip list, so rand 0
		// gives A again.
		ShareManager.updateKey("ignore_ad_disable", "true");
		try {
			assertEquals("A", showAd(0, "A", "B", "C"));
		} finally {
			// ShareManager keeps the value across tests, so it is cleared even if the assertion
			// fails.
			ShareManager.updateKey("ignore_ad_disable", null);
		}
	}

	@Test
	public void failedAdFallsBackToFirstThatShows() throws Exception {
		// B is picked at rand 4 and fails; the fallback tries from the start of the config order,
		// so A is the next attempt and it shows.
		failing.add("B");
		assertEquals("A", showAd(4));
		assertEquals(Arrays.asList("B", "A"), attempts);
		failing.add("A");
		assertEquals("C", showAd(1));
		// A is tried as the pick and again as the first fallback, then B; C is never tried because
		// it is skipped, so nothing shows.
		assertNull(showAd(2, "C")); // the fallback skips the listed ads too
		assertEquals(Arrays.asList("A", "A", "B"), attempts);
		failing.add("C");
		assertNull(showAd(8));
	}

	@Test
	public void videoPickWrapsAroundAndReportsFailure() throws Exception {
		// Video ranges: VA covers 0–2, VB 3, VC 4–5, over a bound of 6.
		assertEquals("VA", showVideo(2));
		assertEquals("VB", showVideo(3));
		assertEquals("VC", showVideo(5));
		assertEquals(Integer.valueOf(6), bounds.get(0));
		assertEquals("VC", VideoAdManager.getInstance().getCurrentAdName());

		failing.add("VC");
		// When VC fails, the next video after it wraps around to VA, which becomes the current
		// name.
		assertEquals("VA", showVideo(4)); // after the last one comes the first
		assertEquals("VA", VideoAdManager.getInstance().getCurrentAdName());
		failing.add("VA");
		// VA fails, then VB shows; as long as one video shows, onError is not called.
		assertEquals("VB", showVideo(0));
		assertEquals(0, videoErrors);

		failing.add("VB");
		// When every video fails, onError is called once and the current name becomes "unknown".
		assertNull(showVideo(3));
		assertEquals(1, videoErrors);
		assertEquals("unknown", VideoAdManager.getInstance().getCurrentAdName());
	}
}
