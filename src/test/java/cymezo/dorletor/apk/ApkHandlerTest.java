/*
 * Drives ApkHandler's single download queue through ApkHandler.download(url, task) and
 * TaskData.open. The return codes seen are 200 for an installed package, 204 for a download
 * started and 203 for one queued behind it. 202 means a package already on disk goes straight to
 * install. Each finished download shows up as an ACTION_VIEW intent for an APK file. Each step's
 * monitor URL counts as sent when a CymeZo log line begins with "sendGetUrl ok :" and that URL.
 */
package cymezo.dorletor.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.general.TaskData;

import host.AppHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** APK downloads one at a time, then the install screen and the monitor URLs. */
@RunWith(RobolectricTestRunner.class)
public class ApkHandlerTest {
	private Activity game;

	@Before
	public void setUp() throws IOException {
		AppHost.serve();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		RUtils.init(game);
		ApkHandler.init(RuntimeEnvironment.getApplication());
	}

	/** The install screens asked for, as files: waits for the expected count, then half a second more. */
	private static List<File> installs(int expected) {
		List<File> apks = new ArrayList<File>();
		// t counts 100 ms rounds, up to 100 (10 s). settled counts only the rounds after the
		// expected number of files has appeared. Stopping at 5 gives half a second more, during
		// which any extra install intent is still collected. For example, with expected 2, rounds
		// that have seen only one file add 0.
		for (int t = 0, settled = 0; t < 100 && settled < 5; t++) {
			AppHost.run(100);
			Intent intent;
			while ((intent = AppHost.started()) != null) {
				// Every started intent must be a view of an APK, and its data path is the package
				// file.
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals("application/vnd.android.package-archive", intent.getType());
				apks.add(new File(intent.getData().getPath()));
			}
			settled += apks.size() < expected ? 0 : 1;
		}
		return apks;
	}

	/** Whether the monitor URL of the action answered, waiting up to 5 s for it. */
	private static boolean monitored(String action) {
		// Up to 50 rounds of 100 ms (5 s).
		for (int t = 0; t < 50 && !logged(action); t++) {
			AppHost.run(100);
		}
		return logged(action);
	}

	private static boolean logged(String action) {
		String url = AppHost.base + "sdkAd/monitor?adPlatformKey=test&adType=apk&action=" + action;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CymeZo")) {
			// The "#" after the URL ends the match, so action "install" does not also match a line
			// for "installBegin".
			if (item.msg.startsWith("sendGetUrl ok :" + url + "#")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds an ad task for the package, with isDownload 1, a stub jumpUrl and a monitor URL array
	 * for each of the five steps.
	 */
	private static TaskData task(String pkg) throws Exception {
		JSONObject data = new JSONObject().put("projectKey", pkg).put("isDownload", 1)
				.put("jumpUrl", AppHost.base + "download/" + pkg + ".apk");
		for (String action : new String[] { "click", "downloadBegin", "download", "installBegin", "install" }) {
			data.put(action + "MonitorUrl", new JSONArray().put(AppHost.base + "sdkAd/monitor?adPlatformKey=test&adType=apk&action=" + action));
		}
		return new TaskData(new JSONObject().put("data", data));
	}

	@Test
	public void openedAdDownloadsThenAsksToInstall() throws Exception {
		TaskData ad = task("com.standin.puzzle");
		// Opening the ad starts a download (204). The install monitor is only reported once
		// PACKAGE_ADDED names the package.
		assertEquals(204, ad.open());
		List<File> apks = installs(1);
		assertEquals(1, apks.size());
		assertTrue(ApkHandler.isBinary(apks.get(0)));
		for (String action : new String[] { "click", "downloadBegin", "download", "installBegin" }) {
			assertTrue(action, monitored(action));
		}
		assertFalse(logged("install"));
		game.sendBroadcast(new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.standin.puzzle")));
		assertTrue(monitored("install"));
	}

	@Test
	public void queueKeepsOneTaskPerUrlAndSkipsInstalledApps() throws Exception {
		PackageInfo runner = new PackageInfo();
		runner.packageName = "com.standin.runner";
		shadowOf(game.getPackageManager()).installPackage(runner);
		// The runner package is already installed, so download returns 200 and starts no install
		// screen.
		assertEquals(200, ApkHandler.download(AppHost.base + "download/com.standin.runner.apk", task("com.standin.runner")));
		assertNull(AppHost.started());

		String first = AppHost.base + "download/first.apk";
		String second = AppHost.base + "download/second.apk";
		// The first URL starts (204). The same URL again, or a second one while the first runs, is
		// queued (203), and both then install as different files.
		assertEquals(204, ApkHandler.download(first, null));
		assertEquals(203, ApkHandler.download(first, null));
		assertEquals(203, ApkHandler.download(second, null));
		List<File> apks = installs(2);
		assertEquals(2, apks.size());
		assertFalse(apks.get(0).equals(apks.get(1)));
		// the package is on disk and marked downloaded: installed again without a download
		assertEquals(202, ApkHandler.download(second, null));
		assertEquals(apks.get(1), installs(1).get(0));
	}

	@Test
	public void queuedAdsKeepTheirDataAndAPackageOnDiskIsInstalledInTurn() throws Exception {
		TaskData b = task("com.standin.b");
		assertEquals(204, b.open());
		// Waits until b is on disk. a then starts, b queues again despite being downloaded, and c
		// queues. All three install in turn, and the files are named by the MD5 of their package.
		installs(1); // b is now on disk, marked downloaded
		assertEquals(204, task("com.standin.a").open());
		assertEquals(203, b.open());
		assertEquals(203, task("com.standin.c").open());
		List<File> apks = installs(3);
		assertEquals(3, apks.size());
		assertEquals(ApkHandler.MD5("com.standin.c") + ".apk", apks.get(2).getName()); // named by its package
	}

	@Test
	public void packageLeftInTheSharedFolderIsDownloadedAnew() throws Exception {
		// A package left in the shared KengGameDownload folder and marked "downloaded" under
		// "installation" plus its package name is not reused. The task starts a download (204) and
		// installs a different file.
		File shared = new File(Environment.getExternalStorageDirectory(), "KengGameDownload/" + ApkHandler.MD5("com.standin.d") + ".apk");
		shared.getParentFile().mkdirs();
		Files.write(shared.toPath(), new byte[] { 'P', 'K', 3, 4 });
		ShareManager.updateKey("installationcom.standin.d", "downloaded");
		assertEquals(204, task("com.standin.d").open());
		assertFalse(shared.equals(installs(1).get(0)));
	}

	@Test
	public void onlyControlBytesMakeAFileBinary() throws Exception {
		File text = File.createTempFile("page", ".html");
		// Tab, CR and LF do not make a file binary, and the zip header's control bytes do. A
		// missing file is not binary, and a text file is not accepted for installation.
		Files.write(text.toPath(), "<p>\t下载\r\n</p>".getBytes("UTF-8"));
		File zip = File.createTempFile("package", ".apk");
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 3, 4, 20, 0 });
		assertFalse(ApkHandler.isBinary(text));
		assertTrue(ApkHandler.isBinary(zip));
		assertFalse(ApkHandler.isBinary(new File(text.getPath() + ".missing")));
		assertFalse(ApkHandler.installation(text));
	}
}
