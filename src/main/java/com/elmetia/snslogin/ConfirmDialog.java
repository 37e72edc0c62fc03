/*
 * Builds the AlertDialog and shows it at once. Cancel has no listener and only closes the dialog.
 * With cancelable false, the back button does not dismiss it, so the user must pick a button.
 */
package com.elmetia.snslogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An OK / Cancel question; okListener runs on OK.
 */
public class ConfirmDialog {
    public static void show(Context context, String text, DialogInterface.OnClickListener okListener, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(cancelable)
                .show();
    }
}
