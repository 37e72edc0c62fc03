/*
 * Shows a ProgressDialog with the loading or authorizing text over LoginHandler's current activity
 * and keeps it so dismiss can close it. dismiss and hide do the same thing. Both clear the field,
 * so a second call, or a call when no dialog showed, does nothing.
 */
package com.elmetia.snslogin;

import android.app.Activity;
import android.app.ProgressDialog;

import com.elmetia.navigation.LoginHandler;
import com.elmetia.res.AppResources;

/**
 * A progress dialog over the current LoginHandler; nothing shows when there is none.
 */
public class LoadingIndicator {
    private ProgressDialog dialog;

    public void show() {
        show(AppResources.StringIds.loading);
    }

    public void showForAuth() {
        show(AppResources.StringIds.authorizing);
    }

    private void show(int textId) {
        Activity activity = LoginHandler.getActivity();
        if (activity != null) {
            dialog = ProgressDialog.show(activity, null, activity.getString(textId));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void hide() {
        dismiss();
    }
}
