/*
 * Drives the app end to end under Robolectric and prints what a user would see. start() opens
 * StartActivity, then repeatedly takes the next activity intent the app fires, builds it, prints
 * its views and plays the user's part (swiping a guide, ticking the offer, skipping a video) until
 * AppActivity appears. The static helpers serve, meta, run, until, started and show are shared
 * with the other tests. run and until advance the main looper's clock while sleeping in real time
 * so background work can finish; screens holds the activity controllers so finished screens can be
 * destroyed.
 */
package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorletor.agent.GameAgent;
import com.dorletor.agent.R;
import com.dorletor.trouble2.AppActivity;

import cymezo.dorletor.agent.CymeZo;
import cymezo.dorletor.general.RUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/**
 * The Robolectric host that starts the app as a user would: the stand-in server, the manifest's
 * launcher activity, then every screen the launch chain opens, until the game activity runs.
 * It prints what each screen shows; the game's native stand-in prints what reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/** The base URL of the server serve() started. */
	public static String base;

	/**
	 * Starts a stub server of this test's own on a free port and points the app's KENG_SERVER at
	 * it: a shared port may be served by another run that ends meanwhile.
	 */
	public static void serve() throws IOException {
		// base is set only once, so later calls reuse the same server. Binding port 0 and closing
		// the socket gives a port number that the system reported free.
		if (base == null) {
			ServerSocket free = new ServerSocket(0);
			free.close();
			StubServer.start(free.getLocalPort());
			base = "http://localhost:" + free.getLocalPort() + "/";
		}
		// Runs on every call, even when the server already exists, so the current application also
		// gets KENG_SERVER.
		meta("KENG_SERVER", base);
	}

	/** Starts a server of the test's own that answers every request with the JSON; returns its base URL. */
	public static String answer(String json) throws IOException {
		// Port 0 lets the system pick a free port; the server answers every path under the root
		// with the same body and is never stopped.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, which differs from the character count for
			// non-ASCII JSON.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Sets a manifest meta-data value of the app, as a build with that value would have it. */
	public static void meta(String key, String value) {
		Application app = RuntimeEnvironment.getApplication();
		// Writes straight into the package info held by Robolectric's package manager, so later
		// reads of the application's meta-data see the value.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString(key, value);
	}

	/** Runs the main looper, with its clock, for about the given time. */
	public static void run(long millis) {
		// Advances in 100 ms steps, so the time is rounded up to a multiple of 100: run(250) runs
		// three steps, 300 ms. Each step also sleeps 100 ms of real time, so threads outside the
		// looper, such as HTTP requests, keep up with the advanced clock.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until done holds, for at most about 10 s. */
	public static void until(BooleanSupplier done) {
		// Runs at most 100 times for 100 ms each. When done never holds, it simply returns, so
		// callers must check the result themselves.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			run(100);
		}
	}

	/** The next intent the app asked the system to start an activity with, or null. */
	public static Intent started() {
		// Each call takes the intent off Robolectric's queue, so an intent is returned only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Controllers of every activity opened, kept so that finished ones can be paused, stopped and
	 * destroyed.
	 */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * The next activity the app starts, built and shown; null when none comes within 15 s.
	 * Activities that finished meanwhile are destroyed, as the system would.
	 */
	public static Activity next() {
		// 150 polls of 100 ms give the 15 s limit. An intent without a component, such as one
		// viewing a URL, has no activity to build here, so it is printed and polling goes on.
		for (int t = 0; t < 150; t++) {
			Intent intent = started();
			if (intent != null && intent.getComponent() == null) {
				System.out.println("-- the app asks the system for " + intent.getAction() + " " + intent.getData());
			} else if (intent != null) {
				// Iterates over a copy because finished controllers are removed from screens
				// inside the loop.
				for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(screens)) {
					if (c.get().isFinishing()) {
						c.pause().stop().destroy();
						screens.remove(c);
					}
				}
				return open(Robolectric.buildActivity(classOf(intent), intent));
			}
			run(100);
		}
		return null;
	}

	private static Activity open(ActivityController<? extends Activity> controller) {
		// setup takes the activity through create, start and resume and makes it visible before
		// its views are printed.
		screens.add(controller);
		return show(controller.setup().get());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Only intents with a component reach here; a class name that cannot be loaded fails
			// the test.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static Activity show(Activity activity) {
		System.out.println("== screen " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		return activity;
	}

	private static void print(View view, String indent) {
		// A hidden view hides its whole subtree as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id print an empty name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// The order decides what is printed: a TextView with text shows its text, a WebView its
		// last loaded URL, and a VideoView its URI. Any other view prints only if it has an id or
		// is a leaf, so unnamed layouts add indentation but no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
		} else if (view instanceof WebView) {
			System.out.println(indent + "WebView " + id + ": " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof VideoView) {
			System.out.println(indent + "VideoView " + id + ": " + shadowOf((VideoView) view).getVideoURIString());
		} else if (!id.isEmpty() || !(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id);
		}
		// Children print one level deeper whether or not the group itself printed a line.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	/** Walks the launch chain to the game activity and returns it. */
	public static AppActivity start() {
		// Uses the fixed-port server, unlike serve().
		StubServer.start(StubServer.PORT);
		screens.clear();
		Activity screen = open(Robolectric.buildActivity(cymezo.dorletor.agent.activity.StartActivity.class));
		// Each pass handles one screen; if no activity arrives within 15 s, null is returned.
		while (!(screen instanceof AppActivity)) {
			screen = next();
			if (screen == null) {
				return null;
			}
			// A ViewPager as the first child of the content view is treated as the guide; the
			// screen is reprinted after jumping to the last page and running 500 ms.
			if (screen.findViewById(android.R.id.content) instanceof ViewGroup
					&& ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof ViewPager) {
				ViewPager pager = (ViewPager) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
				System.out.println("-- the user swipes to the last guide page");
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				run(500);
				show(screen);
			}
			// A screen with iv_start is expected to hold checkBox1 as well, and the box is ticked
			// before the tap.
			View start = screen.findViewById(R.id.iv_start);
			if (start != null) {
				System.out.println("-- the user ticks the offer and taps start");
				((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
				start.performClick();
			}
			// Climbs from the video view to the nearest ancestor with a click listener, since a
			// container may handle the tap; video ends as null when no ancestor has one.
			View video = screen.findViewById(R.id.videoView1);
			while (video != null && !video.hasOnClickListeners()) {
				video = (View) video.getParent();
			}
			if (video != null) {
				System.out.println("-- the user taps to skip the video");
				video.performClick();
			}
		}
		// Gives the game activity 3 s for its own start work before its views and the SDK
		// singletons are checked.
		run(3000);
		show(screen);
		System.out.println("-- the game runs: CymeZo " + (CymeZo.getInstance() != null ? "initialised" : "missing")
				+ ", GameAgent " + (GameAgent.getInstance() != null ? "initialised" : "missing"));
		return (AppActivity) screen;
	}

	/** Creates the services the app asked for, as the system would. */
	public static void startServices() {
		Intent intent;
		// Drains every queued service intent, building each service with its intent as the system
		// would.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			System.out.println("== service " + intent.getComponent().getShortClassName());
			try {
				Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
						.create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		run(1500);
		// RUtils must already hold the game activity. Floating windows are the window manager's
		// views other than the game's own decor view.
		Activity game = (Activity) RUtils.getContext();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view == game.getWindow().getDecorView()) {
				continue;
			}
			System.out.println("== floating window");
			print(view, "  ");
		}
	}

	private static void game(String call, String json) {
		System.out.println("-- the game calls GameAgent." + call + " " + json);
		// execBooleanTask and execStringTask give an answer that is printed; a null result sends
		// the json to execTask instead.
		String result = "execBooleanTask".equals(call) ? String.valueOf(GameAgent.execBooleanTask(json))
				: "execStringTask".equals(call) ? GameAgent.execStringTask(json) : null;
		if (result == null) {
			GameAgent.execTask(json);
		} else {
			System.out.println("   answer: " + result);
		}
		run(1500);
		// After 1.5 s, any dialog the call opened that is still showing is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	@Test
	public void launchChainReachesTheGame() {
		AppActivity game = start();
		assertTrue(game != null && !game.isFinishing());
		// Lets the game run 6 s, so it can ask for its services before startServices builds them.
		run(6000);
		startServices();
		Activity screen;
		// Finishes every screen the game opens afterwards, so the game calls below run with the
		// game in front.
		while ((screen = next()) != null) {
			screen.finish();
		}
		game("execBooleanTask", "{\"func\":\"isNetworkAvailable\"}");
		game("execStringTask", "{\"func\":\"getPayChannel\"}");
		game("execStringTask", "{\"func\":\"getOnlneData\",\"param\":{\"key\":\"VIDEO_TITLE\"}}");
		game("execTask", "{\"group\":\"pay\",\"func\":\"pay\",\"param\":{\"payId\":1}}");
		game("execTask", "{\"group\":\"ad\",\"func\":\"showVideoAd\",\"param\":{}}");
		game("execTask", "{\"group\":\"common\",\"func\":\"exit\",\"param\":{}}");
		System.out.println("== SDK events");
		// Prints the events the SDK logged under CymeZoEvent during the run.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CymeZoEvent")) {
			System.out.println("  " + item.msg);
		}
	}
}
