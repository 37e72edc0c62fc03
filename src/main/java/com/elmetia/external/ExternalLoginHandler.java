/*
 * Implemented by the app. showLogin receives a context both directly and inside the
 * ExternalLoginContext, and the two may differ.
 */
package com.elmetia.external;

import android.app.Activity;
import android.content.Context;

/**
 * A login UI supplied by the app instead of the library's own.
 */
public interface ExternalLoginHandler {
    void showLogin(Context context, ExternalLoginContext loginContext);

    /** Called with the SNS profile when the server did not accept the SNS login. */
    void handleSnsLogin(Activity activity, ExternalLoginRequest request);
}
