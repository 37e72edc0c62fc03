/*
 * Installs itself as the default handler for uncaught exceptions and, on a crash, writes a report
 * before passing the exception to whichever handler was set before. init must run first, since it
 * stores the Context that the report code reads and captures the previous handler. On each crash,
 * handleException fills the shared info map with version data and every declared Build field.
 * saveCrashInfo2File then joins that map, app identity lines and the stack traces of the whole
 * cause chain into one text, logs it and writes it to a crash folder on external storage. The map
 * is never cleared, so a later crash overwrites entries of the same name.
 */
package cymezo.dorletor.agent.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告.
 * 
 */
@SuppressLint({ "SimpleDateFormat", "ShowToast" })
public class CrashStack implements UncaughtExceptionHandler {
	private static final String TAG = "CymeZo";

	// Created eagerly when the class loads, so getInstance never returns null, and the private
	// constructor keeps it the only instance.
	private static CrashStack INSTANCE = new CrashStack();

	// Set only by init. The report code reads it without a null check, so init must run before any
	// crash reaches this handler.
	private Context mContext;

	// 用来存储设备信息和异常信息
	private Map<String, String> info = new HashMap<String, String>();

	// Formats the crash time to the second for the report file name, with dashes in place of the
	// usual separators so the name has no colons or spaces.
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	// The handler that was current when init ran; uncaughtException forwards to it so the
	// platform's usual crash handling still happens after the report.
	private UncaughtExceptionHandler mDefaultHandler;

	/** 保证只有一个CrashStack实例 */
	private CrashStack() {
	}

	/** 获取CrashStack实例 ,单例模式 */
	public static CrashStack getInstance() {
		return INSTANCE;
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @return 返回文件名称, 保存失败时返回null
	 */
	private String saveCrashInfo2File(Throwable ex) {
	
		// The report begins with one key=value line per entry that collectDeviceInfo gathered,
		// each ending in CRLF; HashMap gives these lines no fixed order.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : info.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\r\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// After the top-level trace, each cause in the chain is printed with its own trace, so a
		// two-level chain yields three traces in the text.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		
		Log.e(TAG, "---------------应用层出现了异常------------\r\n");

		
		Log.e(TAG, "游戏包体：" + mContext.getPackageName());
		Log.e(TAG, "游戏渠道：" + Utils.getChannel(mContext));
		Log.e(TAG, "游戏渠道：" + Utils.getChannel(mContext));
		Log.e(TAG, "游戏版本名：" + Utils.getVersionName(mContext));
		Log.e(TAG, "游戏版本号：" + Utils.getVersionCode(mContext));
		Log.e(TAG, result.toString());
		
		Log.e(TAG, "----------------------------------------");

		// A blank-line gap and an "Error:" heading separate the device entries from the identity
		// lines and traces that were also sent to logcat above.
		sb.append("\r\n").append("\r\n").append("Error:\r\n")
				.append("PkgName:" + mContext.getPackageName() + "\r\n")
				.append("Channel:" + Utils.getChannel(mContext) + "\r\n")
				.append("VersionName:" + Utils.getVersionName(mContext) + "\r\n")
				.append("VersionCode:" + Utils.getVersionCode(mContext) + "\r\n")
				.append(result);

		long timestamp = System.currentTimeMillis();
		String time = format.format(new Date());
		// The name follows "cymezo-yyyy-MM-dd-HH-mm-ss-<millis>.log". The millisecond suffix
		// keeps two reports from the same second apart.
		String fileName = "cymezo-" + time + "-" + timestamp + ".log";
		// 判断SD卡是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Nothing is written unless external storage is mounted; in that case the method
			// returns null.
			try {
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ "crash");
				if(OnlineTaskHandler.isCanDebug()){
					Log.i(TAG, dir.toString());
				}

				// mkdir creates only the last level, which is enough because the storage root
				// exists once it is mounted.
				if (!dir.exists()) {
					dir.mkdir();
				}
				// The finally block closes the stream even if the write fails; getBytes uses the
				// platform default charset.
				FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
				// The name is returned only after a full write; I/O errors are printed and fall
				// through to null, a value handleException does not check.
				return fileName;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 收集设备参数信息
	 */
	public void collectDeviceInfo(Context ctx) {
		// Stores "versionName" and "versionCode" from the package info; a missing versionName is
		// stored as the text "null".
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				info.put("versionName", versionName);
				info.put("versionCode", versionCode);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reflects over every declared Build field, such as MODEL or BRAND, and stores each value
		// under its field name. A field that cannot be read is skipped after its trace is printed.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				info.put(field.getName(), field.get("").toString());
				Log.d(TAG, field.getName() + ":" + field.get(""));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 自定义错误处理,收集设备信息并将错误信息保存到文件.
	 * 
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	public boolean handleException(Throwable ex) {
		// A null throwable is reported as not handled, and nothing is collected or saved.
		if (ex == null) {
			return false;
		}
		// Collection must come before saving, because saveCrashInfo2File reads the info map it
		// fills.
		collectDeviceInfo(mContext);
		saveCrashInfo2File(ex);
		return true;
	}

	public void init(Context context) {
		this.mContext = context;
		// Whatever handler is current at this moment is captured before this instance replaces it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written first. If no earlier handler was captured, the method simply
		// returns after writing it.
		handleException(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
