/*
 * Only writes a KTLog debug line; an SNS auth failure changes no state here.
 */
package com.elmetia.core;

import com.kryptanium.util.KTLog;

/**
 * Notes app-wide events of the login flows.
 */
public class AppState {
    public static void onSnsAuthFailed() {
        KTLog.d("AppState", "sns auth failed");
    }
}
