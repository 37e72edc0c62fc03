/*
 * Turns a server time in seconds into a date string through DateUtils; 90 seconds becomes a Date
 * at 90000 ms.
 */
package com.elmetia.tools;

import android.content.Context;

import com.kryptanium.util.DateUtils;

import java.util.Date;

public class Tools {
    /** Formats a server time given in seconds. */
    public static String formatTime(Context context, long seconds) {
        return DateUtils.formatDate(context, new Date(seconds * 1000));
    }
}
