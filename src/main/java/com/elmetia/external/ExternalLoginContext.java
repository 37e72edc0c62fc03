/*
 * An immutable pair handed to ExternalLoginHandler.showLogin. Callers must check listener for null
 * before reporting to it.
 */
package com.elmetia.external;

import android.content.Context;

import com.elmetia.account.LoginListener;

/**
 * What an external login UI is shown with: a context and the listener to report to (may be null).
 */
public class ExternalLoginContext {
    public final Context context;
    public final LoginListener listener;

    public ExternalLoginContext(Context context, LoginListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
