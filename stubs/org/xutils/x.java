package org.xutils;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the xUtils library's entry class (the library is not served by any registry).
 * The app only calls Ext.init at start-up; the one xUtils part it uses afterwards
 * (com.lidroid.xutils.HttpUtils) needs no set-up, so init only records the call.
 */
public final class x {

	private x() {
	}

	public static class Ext {

		/**
		 * Only logs; xUtils' init also keeps the Application for x.app().
		 */
		public static void init(Application app) {
			Log.i("xUtils", "stand-in init for " + app.getClass().getName());
		}
	}
}
