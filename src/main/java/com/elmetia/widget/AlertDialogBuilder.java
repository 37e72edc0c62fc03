/*
 * Builder that passes the given theme resource to the platform AlertDialog.Builder; everything
 * else is inherited unchanged.
 */
package com.elmetia.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog.Builder with the library's dialog theme.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context, int themeRes) {
        super(context, themeRes);
    }
}
