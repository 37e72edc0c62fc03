/*
 * An immutable bundle handed to ExternalLoginHandler.handleSnsLogin, so the app's UI can finish
 * the login and report to listener. All fields are final and set once by the constructor, and mode
 * is held apart from options.
 */
package com.elmetia.external;

import android.app.Activity;

import com.kryptanium.plugin.sns.KTSNSUser;
import com.elmetia.account.LoginListener;
import com.elmetia.login.LoginOptions;

/**
 * An SNS login handed to an ExternalLoginHandler.
 */
public class ExternalLoginRequest {
    public final Activity activity;
    public final KTSNSUser user;
    public final LoginListener listener;
    public final LoginOptions options;
    public final int mode;

    public ExternalLoginRequest(Activity activity, KTSNSUser user, LoginListener listener, LoginOptions options, int mode) {
        this.activity = activity;
        this.user = user;
        this.listener = listener;
        this.options = options;
        this.mode = mode;
    }
}
