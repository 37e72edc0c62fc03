/*
 * Keeps a static reference to the newest instance so that code outside an Activity, such as
 * LoadingIndicator, can find one to show dialogs on. onDestroy clears it only while it still
 * points to this instance, so destroying an older handler never erases a newer one. The base
 * handleEvent only logs the event's class name.
 */
package com.elmetia.navigation;

import android.app.Activity;
import android.os.Bundle;

import com.kryptanium.util.KTLog;

/**
 * The activity that hosts the library's pages. Requests (LoginRequest, SnsLoginRequest,
 * NavigationEvent) and events (OpenUserEvent, ShowImageEvent) reach handleEvent, which an app
 * overrides to open the page asked for.
 */
public class LoginHandler extends Activity {
    private static LoginHandler current;

    /** The LoginHandler created last that is not destroyed yet, or null. */
    public static LoginHandler getActivity() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    public void dispatch(Object request) {
        handleEvent(request);
    }

    public void handleEvent(Object event) {
        KTLog.d("LoginHandler", "event " + event.getClass().getSimpleName());
    }
}
