/*
 * Exercises RecommendTaskHandler.init(activity, listener). It fetches the recommend wall list and
 * caches each icon on disk through BitmapDataHandler. Each entry is marked with whether its
 * package is installed, and the listener gets either onFinish with the list or onFailure with a
 * message. setUp prepares the game activity as CymeZo.init does, including a fresh
 * GameTaskHandler. The load helper waits for either listener field and returns the "data" array.
 */
package cymezo.dorletor.agent.taskhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cymezo.dorletor.event.RecommendListener;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.BitmapDataHandler;
import cymezo.dorletor.general.RUtils;

import host.AppHost;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommend wall list, its icons cached on disk, and the answer to the listener. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	private Activity game;
	private JSONObject result;
	private String failure;

	/**
	 * onFinish also asserts the code is 200, so any other code fails inside the callback.
	 */
	private final RecommendListener listener = new RecommendListener() {
		public void onFailure(String message) {
			failure = message;
		}

		public void onFinish(int code, JSONObject object) {
			assertEquals(200, code);
			result = object;
		}
	};

	@Before
	public void setUp() throws IOException {
		AppHost.serve();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// as CymeZo.init does for the game activity
		RUtils.init(game);
		API.init(game);
		// GameTaskHandler is a static singleton, so the previous test's instance is destroyed
		// before init binds to this test's activity.
		if (GameTaskHandler.getInstance() != null) {
			GameTaskHandler.getInstance().destroy();
		}
		GameTaskHandler.init(game);
	}

	private JSONArray load() {
		RecommendTaskHandler.init(game, listener);
		AppHost.until(() -> result != null || failure != null);
		assertNull(failure);
		return result.optJSONArray("data");
	}

	@Test
	public void wallComesWithCachedIconsAndStates() throws Exception {
		JSONArray apps = load();
		assertEquals(2, apps.length());
		for (int i = 0; i < 2; i++) {
			JSONObject app = apps.getJSONObject(i);
			// iconUrl is the local cache path that getFilePath derives from the icon URL. A
			// decoded width of 128 shows the server's image was stored there.
			assertEquals(BitmapDataHandler.getFilePath(app.getString("icon")), app.getString("iconUrl"));
			assertEquals(128, BitmapFactory.decodeFile(app.getString("iconUrl")).getWidth());
			// State 0 means the app is not installed.
			assertEquals(0, app.getInt("state"));
		}
	}

	@Test
	public void cachedIconIsKeptAndInstalledAppIsMarked() throws Exception {
		String icon = AppHost.base + "img/128x128/e94e3c.png";
		// Puts a 1x1 image in the cache under the first app's icon URL. After loading, the width
		// is still 1, so a cached icon is not downloaded again.
		BitmapDataHandler.saveToPNG(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), icon);
		PackageInfo puzzle = new PackageInfo();
		puzzle.packageName = "com.standin.puzzle";
		// Installing the first app's package makes its state 1, while the second app stays at 0.
		shadowOf(game.getPackageManager()).installPackage(puzzle);

		JSONArray apps = load();
		JSONObject first = apps.getJSONObject(0);
		assertEquals(icon, first.getString("icon"));
		assertEquals(1, BitmapFactory.decodeFile(first.getString("iconUrl")).getWidth());
		assertEquals(1, first.getInt("state"));
		assertEquals(128, BitmapFactory.decodeFile(apps.getJSONObject(1).getString("iconUrl")).getWidth());
		assertEquals(0, apps.getJSONObject(1).getInt("state"));
	}

	@Test
	public void failedIconStillFinishesAndAnswerWithoutDataFails() throws Exception {
		// AppHost.answer serves the given JSON, and its only icon points at an image the stub
		// lacks. The list still finishes, with one entry.
		AppHost.meta("KENG_SERVER", AppHost.answer("{\"code\":200,\"data\":[{\"projectKey\":\"com.standin.gone\",\"icon\":\""
				+ AppHost.base + "img/gone.png\"}]}")); // the stub server has no such image
		assertEquals(1, load().length());
		// Waits on failure alone, because result still holds the list from the previous load. An
		// answer with no data reports "推荐墙无Data数据".
		AppHost.meta("KENG_SERVER", AppHost.answer("{\"code\":200}"));
		RecommendTaskHandler.init(game, listener);
		AppHost.until(() -> failure != null);
		assertEquals("推荐墙无Data数据", failure);
	}

	@Test
	public void serverErrorReachesTheListener() {
		// An unknown server path ends in onFailure with "推荐墙初始化失败", and onFinish is never called.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
				.putString("KENG_SERVER", AppHost.base + "nowhere/");
		RecommendTaskHandler.init(game, listener);
		AppHost.until(() -> failure != null);
		assertEquals("推荐墙初始化失败", failure);
		assertNull(result);
	}
}
