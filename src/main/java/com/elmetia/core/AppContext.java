/*
 * Stores the application context rather than the one passed in, so a static reference cannot keep
 * an Activity alive. getContext returns null before init.
 */
package com.elmetia.core;

import android.content.Context;

/**
 * The application context the library works in; set once with init.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
