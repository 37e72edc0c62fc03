/*
 * Downloads APK files into an app-specific folder and hands them to the system installer, one
 * download at a time. Callers queue URLs through download, which returns a status code; the head
 * of the static URL queue is the one being fetched, and next pops it when the HTTP callback ends
 * and starts the following entry. Task data is kept by project key so download and install steps
 * can fire its monitor hooks. init must run first, since it creates that map and registers the
 * receiver that reports finished installs.
 */
package cymezo.dorletor.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.general.TaskData;

import org.json.JSONException;

public class ApkHandler {
	/**
	 * True while an HTTP download is in flight and cleared only by next, so later calls just queue
	 * their URL and return 203.
	 */
	private static Boolean _isDownload = false;
	private static String _url;
	/**
	 * Pending URLs in request order; index 0 is the one being downloaded, and a URL already
	 * present is never added twice.
	 */
	private static List<String> _task;

	private static Map<String, TaskData> _taskDataMaps;

	/**
	 * Returns the lowercase hex MD5 of s, 32 characters long, or an empty string if no MD5 digest
	 * can be obtained. Each char is cut to its low byte before hashing, so text beyond ASCII does
	 * not hash as its UTF-8 bytes would.
	 */
	public static String MD5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		char[] charArray = s.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = digest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			// Pads one-digit values so each byte gives two characters, e.g. 0x0a becomes "0a"
			// rather than "a".
			if (val < 16) {
				hexValue.append("0");
			}

			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}

	/**
	 * Returns the cached APK for this key or null if there is none; the path matches the download
	 * target built in download.
	 */
	private static File checkApkEixt(String projectKey) {
		String appPath = RUtils.getContext().getExternalFilesDir(null)
				+ "/KengGameDownload";
		File file = new File(appPath + "/" + getNamePath(projectKey) + ".apk");
		if (!file.exists()) {
			file = null;
		}

		return file;
	}

	/**
	 * Returns 200 if the package is already installed, 201 if external storage is missing, 202 if
	 * a cached file was handed to the installer, 203 if another download is running and 204 once a
	 * new download starts; the URL stays queued only for 203 and 204.
	 */
	public static int download(String url, TaskData taskData)
			throws JSONException {

		if (taskData == null) {
			Log.i("CymeZo", "无指定数据");
			// Without task data the URL is stored as pkgName.
			taskData = new TaskData(null);
			taskData.pkgName = url;
		}

		final TaskData data = taskData;

		if (_task == null) {
			_isDownload = false;
			_task = new LinkedList<String>();
		}

		try {
			if (data != null) {
				Log.i("CymeZo", "新增项目：" + data.getProjectKey());
				// Needs the map from init, or this throws; an entry with the same project key is
				// replaced.
				_taskDataMaps.put(data.getProjectKey(), data);
			} else {
				Log.i("CymeZo", "任务数据为空");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A URL already queued is not added again, so a repeated request is counted in statistics
		// only once.
		if (_task.indexOf(url) != -1) {
			// 存在相同请求
			Log.i("CymeZo", "存在任务：" + url);
		} else {
			_task.add(url);
			String projectName = "none";
			if (data != null) {
				projectName = data.getProjectKey();
			}
			RUtils.udPlusStatistical("请求下载", "下载地址:" + url, "下载包名:"
					+ projectName);
		}

		// 已有用户请求下载
		if (_isDownload) {
			Log.i("CymeZo", "已有任务在进行下载...");
			return 203;
		}

		if (data != null) {
			if (RUtils.cheakApp(RUtils.getContext(), data.getProjectKey())) {
				Log.i("CymeZo", "已安装");
				_task.remove(url);
				return 200;
			}
		}

		// 检测SDCard
		if (!Environment.getExternalStorageDirectory().exists()) {
			RUtils.showLongToast(RUtils.getContext(), "无法进行下载，因为你的SD卡不存在或者已无空间");
			_task.remove(url);
			return 201;
		}

		// 本地存在已下载完成的APK时直接安装
		File dlFile = checkApkEixt(data.getProjectKey());
		// A file is reused only when the stored flag says its download finished; a file left with
		// the flag at "downloading" is deleted below and fetched again.
		if (dlFile != null
				&& "downloaded".equals(ShareManager.getString("installation"
						+ data.getProjectKey()))) {
			if (installation(dlFile)) {
				Log.i("CymeZo", "已存在有效安装包");
				if (data != null) {
					data.doInstallBeginMonitorUrl();
				}
				_task.remove(url);
				return 202;
			}
		}

		if (dlFile != null) {
			dlFile.delete();
		}

		_isDownload = true;
		_url = url;
		String appPath = RUtils.getContext().getExternalFilesDir(null)
				+ "/KengGameDownload";
		String target = appPath + "/" + getNamePath(data.getProjectKey())
				+ ".apk";
		HttpUtils http = new HttpUtils();
		http.configUserAgent("Android");
		Log.i("CymeZo", "目标：" + target);
		// Set before the request starts, so an interrupted download is not taken for a finished
		// one on a later call.
		ShareManager.updateKey("installation" + data.getProjectKey(),
				"downloading");
		Log.i("CymeZo", "正在下载:" + _url);

		if (data != null) {
			data.doDownloadBeginMonitorUrl();
		}

		http.download(_url, target, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Log.i("CymeZo", "下载失败" + message);
				RUtils.showLongToast(RUtils.getContext(), "下载失败");
				// Always advancing, even on failure, clears the busy flag so the queue cannot
				// stall.
				next();
			}

			@Override
			public void onSuccess(ResponseInfo<File> info) {
				Log.i("CymeZo", "下载完成");
				// The flag becomes "downloaded" only if the installer screen was opened, so an
				// invalid file is fetched again next time.
				if (installation(info.result)) {
					if (data != null) {
						data.doInstallBeginMonitorUrl();
					}
					try {
						ShareManager.updateKey("installation"
								+ data.getProjectKey(), "downloaded");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					RUtils.showLongToast(RUtils.getContext(), "此文件为无效的二进制文件");
				}

				if (data != null) {
					data.doDownloadMonitorUrl();
				}

				next();
			}

		});

		return 204;
	}

	public static void download(String url) {
		try {
			download(url, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String getNamePath(String url) {
		return MD5(url.replaceAll("http://", "").replaceAll("/", "_")
				.replaceAll(".apk", ""));
	}

	/**
	 * Registers for package added, removed, replaced and error broadcasts with the package scheme;
	 * the map is recreated on each call.
	 */
	public static void init(Context context) {
		_taskDataMaps = new HashMap<String, TaskData>();

		IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.APP_ERROR");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");
		filter.addDataScheme("package");
		context.registerReceiver(apkInstallListener, filter);
	}

	private static final BroadcastReceiver apkInstallListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The package name sits between "package:" and the first "#", e.g.
			// "package:com.x.y#Intent;end" yields "com.x.y".
			String appPack = intent.toUri(0);
			appPack = appPack.substring(
					appPack.indexOf("package:") + "package:".length(),
					appPack.length());
			appPack = appPack.substring(0, appPack.indexOf("#"));

			Log.i("CymeZo", "应用反馈：" + intent.getAction());

			if ("android.intent.action.APP_ERROR".equals(intent.getAction())) {
				// 无法识别的App包
				Log.i("CymeZo", "应用错误安装：" + appPack);
			} else if ("android.intent.action.PACKAGE_ADDED".equals(intent
					.getAction())) {
				// Fires the install hook of the task whose project key equals the added package,
				// then drops it; when nothing matches, nothing is removed.
				String removeKey = null;
				for (String key : _taskDataMaps.keySet()) {
					if (key.equals(appPack)) {
						Log.i("CymeZo", "应用已成功安装：" + appPack);
						removeKey = key;
						_taskDataMaps.get(key).doInstallMonitorUrl();
						break;
					}
				}

				_taskDataMaps.remove(removeKey);
			}
			else if ("android.intent.action.PACKAGE_REMOVED".equals(intent
					.getAction())) {
			} else if ("android.intent.action.PACKAGE_REPLACED".equals(intent
					.getAction())) {
			}

		}
	};

	/**
	 * 安装应用
	 */
	public static Boolean installation(File apk) {
		Log.i("CymeZo", "安装：" + apk.getName());

		// A true result only means the installer screen was opened, not that installation
		// succeeded; a file that fails isBinary is refused before the existence check.
		if (!isBinary(apk)) {
			Log.e("CymeZo", "无法安装，属于无效的APP包体");
			return false;
		}

		if (!apk.exists()) {
			return false;
		}

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		RUtils.getContext().startActivity(intent);

		return true;
	}

	/**
	 * Returns true at the first byte below 32 other than tab, line feed or carriage return, so an
	 * empty or all-text file gives false; a read error returns whatever was found so far.
	 */
	public static boolean isBinary(File f) {
		boolean isBinary = false;
		try {
			FileInputStream fin = new FileInputStream(f);
			long len = f.length();
			for (int j = 0; j < (int) len; j++) {
				int t = fin.read();
				if (t < 32 && t != 9 && t != 10 && t != 13) {
					isBinary = true;
					break;
				}
			}
			fin.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isBinary;
	}

	/**
	 * Clears the busy flag and drops the finished head URL before starting the following entry.
	 */
	private static void next() {
		_isDownload = false;
		if (_task != null && _task.size() > 0) {
			_task.remove(0);
			// The next URL goes on with the task data it was queued with. One that needs no
			// download (200 to 202) has left the queue, so the one after it is tried.
			while (_task.size() > 0) {
				try {
					TaskData data = null;
					// If several tasks share the URL the last one seen wins; none leaves data
					// null, so download builds new task data.
					for (TaskData d : _taskDataMaps.values()) {
						if (_task.get(0).equals(d.getUrl())) {
							data = d;
						}
					}
					if (download(_task.get(0), data) > 202) {
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	/**
	 * Copies the stream into a file at path in 4 KB chunks and returns that file, or null after an
	 * IOException; the output is closed here but the input stream is left open.
	 */
	public static File write2SDFromInput(String path ,InputStream inputStream){
		File file = null;
		OutputStream output = null;
		try{
			file = new File(path);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4*1024];
			int temp = 0;
			while((temp=inputStream.read(buffer))!=-1){
				output.write(buffer,0,temp);
				}
			output.flush();
			}catch(IOException e){
			e.printStackTrace();
			file = null;
			}
			finally{
			if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
			e.printStackTrace();
			}
			}
			}
			return file;
			}
}
