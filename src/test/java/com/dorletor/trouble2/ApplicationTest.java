/*
 * Checks what the Application does when Robolectric starts the process: its class, the crash
 * handler installed as default, a value in the store, the order in which rule sections load,
 * platform SDKs started by reflection, and the list of extensions. All checks read the lines
 * ShadowLog collected under the SDK's tags. Finally onCreate runs again with an empty
 * running-process list, and it must complete without throwing.
 */
package com.dorletor.trouble2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import cymezo.dorletor.agent.util.CrashStack;
import cymezo.dorletor.extension.ExtensionClassMapHandler;
import cymezo.dorletor.general.ShareManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Application sets up the SDK when the process starts. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/**
	 * Copies one tag's messages in the order they were logged, so indexOf gives their relative
	 * order.
	 */
	private static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void applicationStartSetsUpTheSdk() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		// The same instance, which shows the crash handler became the default for all threads.
		assertSame(CrashStack.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertEquals("0.0", ShareManager.getString("cymezo_latitude")); // store and GPS are up

		List<String> sdk = log("CymeZo");
		// Rules: the default section, then the channel's (KENG_CHANNEL) section.
		List<String> events = log("CymeZoEvent");
		// The channel section's line must come later in the log than the default section's line.
		assertTrue(events.indexOf("规则定义_trouble2规则") > events.indexOf("规则定义_default规则"));
		assertTrue(events.contains("规则定义_is_review_forever=false"));
		assertTrue(sdk.contains("规则设置is_apply_one_rule:false"));

		// Platform SDKs named in kengad.config are started by reflection.
		assertTrue(sdk.contains("Application attachBaseContext ok:adstandin.StandInAd"));
		assertTrue(sdk.contains("Application initSDK ok:adstandin.StandInAd"));
		// Exactly one extension class name is registered.
		assertArrayEquals(new String[] { "com.dorletor.extend.Statistical" }, ExtensionClassMapHandler.getExtendsFullClassNames());

		// a process list without this process: the start goes on
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		// Must not throw; reaching the end of the test is the check.
		RuntimeEnvironment.getApplication().onCreate();
	}
}
