// Stand-in for the Kryptanium SDK's logger (not served by any registry): writes to android.util.Log.
package com.kryptanium.util;

import android.util.Log;

public class KTLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
