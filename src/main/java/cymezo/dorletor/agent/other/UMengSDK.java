/*
 * Keeps one lazily created UMengSDK that forwards calls to a UMengExtension obtained by
 * reflection. init must run first: it loads UmengAgent by name, calls its static getInstance, and
 * passes the context and lifecycle to initUMeng. On any caught reflection failure the extension
 * stays null. The forwarding methods then do nothing, so callers work whether or not the component
 * is present.
 */
package cymezo.dorletor.agent.other;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.other.UMengExtension;
import cymezo.dorletor.vector.ActivityLifeCycle;

public class UMengSDK {

	private static UMengSDK _instance = null;
	/**
	 * Null until init gets an instance; every forwarding method checks it.
	 */
	private UMengExtension umengExtension;

	private UMengSDK() {
		System.out.print("初始化UMengSDK-准备\n");
	}

	public static UMengSDK getInstance() {
		if (_instance == null) {
			_instance = new UMengSDK();
		}

		return _instance;
	}

	public void init(Context context, ActivityLifeCycle alc) {

		try {

			// The UMeng component is optional and loaded by reflection
			Class<?> clazz = Class.forName("com.dorletor.libumeng.UmengAgent");

			if (clazz == null) {
				System.out.print("初始化UMengSDK-组件不存在\n");
				return;
			}

			Method method = clazz.getMethod("getInstance");
			// Invoking with a null receiver calls the static getInstance; the cast expects the
			// result to implement UMengExtension.
			umengExtension = (UMengExtension) method.invoke(null);

			umengExtension.initUMeng(context, alc);

			if (OnlineTaskHandler.isCanDebug()) {
				Log.i("CymeZo", "初始化UMengSDK-成功\n");
			}

			return;

		} catch (ClassNotFoundException e) {

			if (OnlineTaskHandler.isCanDebug()) {
				Log.i("CymeZo", "初始化UMengSDK-失败1\n");
			}

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			if (OnlineTaskHandler.isCanDebug()) {
				Log.i("CymeZo", "初始化UMengSDK-失败2\n");
			}

			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			if (OnlineTaskHandler.isCanDebug()) {
				Log.i("CymeZo", "初始化UMengSDK-失败3\n");
			}

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			if (OnlineTaskHandler.isCanDebug()) {
				Log.i("CymeZo", "初始化UMengSDK-失败4\n");
			}

			e.printStackTrace();
		} catch (NoSuchMethodException e) {

			if (OnlineTaskHandler.isCanDebug()) {
				Log.i("CymeZo", "初始化UMengSDK-失败5\n");
			}

			e.printStackTrace();
		}

		// Reached only after one of the caught exceptions, since the success path returns early.
		System.out.print("初始化UMengSDK-失败\n");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (umengExtension != null) {
			umengExtension.onActivityResult(requestCode,
					resultCode, data);
		}
	}

	public void openFeedback() {
		if (umengExtension != null) {
			umengExtension.openFeedback();
		}
	}

	public void sync() {
		if (umengExtension != null) {
			umengExtension.sync();
		}
	}
}
