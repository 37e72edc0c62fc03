// Stand-in for the Kryptanium SDK's date helper (not served by any registry): date and time in the device's format.
package com.kryptanium.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateUtils {
    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
