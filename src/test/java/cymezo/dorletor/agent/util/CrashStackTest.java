/*
 * Throws an uncaught exception on a new thread and relies on CrashStack, installed as the default
 * handler at app start, to write a report. The single file in the external "crash" folder is then
 * checked for its name and contents.
 */
package cymezo.dorletor.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A crash on any thread ends in a report file (CrashStack is installed at app start). */
@RunWith(RobolectricTestRunner.class)
public class CrashStackTest {

	@Test
	public void uncaughtCrashIsWrittenToAReport() throws Exception {
		// Marks external storage as mounted, because the report is written under the external
		// storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom in the game", new ArithmeticException("root cause"));
			}
		});
		thread.start(); // the app made CrashStack the default handler when it started
		// The default handler runs on the dying thread before it ends, so join returns only after
		// the report is written.
		thread.join();
		File[] reports = new File(Environment.getExternalStorageDirectory(), "crash").listFiles();
		assertEquals(1, reports.length);
		// The name is "cymezo-" followed by one four-digit group, five dash-led two-digit groups,
		// a dash-led number and ".log".
		assertTrue(reports[0].getName().matches("cymezo-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report.contains("PkgName:com.dorletor.trouble2"));
		assertTrue(report.contains("Channel:trouble2"));
		assertTrue(report.contains("IllegalStateException: boom in the game"));
		// The cause is written along with the exception itself.
		assertTrue(report.contains("ArithmeticException: root cause"));
		assertTrue(report.contains("MODEL="));
	}
}
