/*
 * Runs ResearchRoomService against the test's own stub server. setUp initialises the game-side
 * helpers and waits until ButtonTaskHandler has loaded the HOME_SUSPENSION button. The tests then
 * find the floating button among the window manager's views, click it, and drive
 * ButtonTaskHandler.event through each show type, reading the activity intents that get started.
 */
package cymezo.dorletor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.dorletor.agent.R;

import cymezo.dorletor.agent.activity.WebViewActivity;
import cymezo.dorletor.agent.taskhandler.ButtonTaskHandler;
import cymezo.dorletor.agent.taskhandler.data.ButtonData;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;

import host.AppHost;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The server's HOME_SUSPENSION button as a floating window, and what its events open. */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
	private Activity game;

	@Before
	public void setUp() throws IOException {
		// Sets KENG_SERVER on the app before any of the initialisers below run.
		AppHost.serve();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// as CymeZo.init does for the game activity
		RUtils.init(game);
		API.init(game);
		ButtonTaskHandler.init();
		// Waits up to about 10 s of looper time; a timeout is not an error here, and the tests
		// fail later on a missing button.
		AppHost.until(() -> ButtonTaskHandler.hasButton("HOME_SUSPENSION"));
	}

	private static void assertWebPage(String url) {
		// Consumes the next started activity intent, so each check sees a new one.
		Intent intent = AppHost.started();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
	}

	@Test
	public void serverButtonFloatsAndOpensItsPage() throws InterruptedException {
		// start only queues the service intent; building the service with that intent does what
		// the system would do.
		ResearchRoomService.start();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ResearchRoomService.class, service).create().startCommand(0, 1);
		ImageButton button = null;
		// one task at a time: once shown, the button's endless bobbing animation makes idling slow here
		for (int t = 0; t < 500 && button == null; t++) {
			// The short real sleep lets background work make progress between single looper tasks.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).runOneTask();
			for (View window : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
				// Keeps the first button found; a window without that id gives null, and the next
				// window is tried.
				button = button != null ? button : (ImageButton) window.findViewById(R.id.v_a_x_imageButton1);
			}
		}
		assertEquals(96, ((BitmapDrawable) button.getDrawable()).getBitmap().getWidth()); // the server's buttonIcon

		// A click on the floating button opens the button's page in WebViewActivity.
		button.performClick();
		assertWebPage(AppHost.base + "pages/event.html");
	}

	@Test
	public void serviceStoppedBeforeItsIconShowsNothingAndLetsGo() {
		// The service is destroyed at once, before its icon has arrived.
		Robolectric.buildService(ResearchRoomService.class).create().startCommand(0, 1).destroy();
		// self being null shows that destroy let go of the service instance.
		assertNull(ResearchRoomService.self);
		AppHost.run(2000); // the icon arrives
		// The late icon must not create a window, so no view holds the button id.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			assertNull(window.findViewById(R.id.v_a_x_imageButton1));
		}
	}

	@Test
	public void eventFollowsTheShowType() {
		ButtonData button = ButtonTaskHandler.getButton("HOME_SUSPENSION");
		// With show type 0, the event opens a banner page whose query carries the button image as
		// bannerImg and the jump URL as jumpLink.
		button.showType = 0;
		button.jumpUrl = AppHost.base + "pages/event.html?from=button&id=7";
		ButtonTaskHandler.event("HOME_SUSPENSION");
		Uri banner = Uri.parse(AppHost.started().getStringExtra("url")); // the banner page shows the image, linking the jump URL
		assertTrue(banner.toString(), banner.getPath().endsWith("/buttonAdImage/index.html"));
		assertEquals(AppHost.base + "img/480x320/4a90e2.png", banner.getQueryParameter("bannerImg"));
		assertEquals(button.jumpUrl, banner.getQueryParameter("jumpLink"));

		// With show type 2, the event treats the jump URL as an app download and shows a wait
		// toast. Once the file arrives, it starts an install intent with the APK MIME type.
		button.showType = 2;
		button.jumpUrl = AppHost.base + "download/com.standin.event.apk";
		ButtonTaskHandler.event("HOME_SUSPENSION");
		assertEquals("正在处理，请稍后...", ShadowToast.getTextOfLatestToast());
		Intent install = null;
		// Polls up to 100 times at 100 ms for the install intent, since the download takes a
		// while.
		for (int t = 0; t < 100 && install == null; t++) {
			AppHost.run(100);
			install = AppHost.started();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());

		// An unknown button id starts nothing.
		ButtonTaskHandler.event("NO_SUCH_BUTTON");
		assertNull(AppHost.started());
	}
}
