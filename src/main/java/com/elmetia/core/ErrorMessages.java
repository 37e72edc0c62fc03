/*
 * Resolves server codes to display text by resource name at runtime, so a new code needs only a
 * new string resource. AppContext must be initialised first.
 */
package com.elmetia.core;

import android.content.Context;

import com.elmetia.net.Response;

/**
 * Texts for server error codes: a string resource named elmetia_error_CODE when there is one.
 */
public class ErrorMessages {

    public static String getMessage(Response response) {
        return getMessageForCode(response.getErrorCode(), response.getMessage());
    }

    /** The text for code, or fallback when no string is kept for it. */
    public static String getMessageForCode(int code, String fallback) {
        Context context = AppContext.getContext();
        // getIdentifier returns 0 when there is no such resource. ApiClient's code -1 asks for
        // elmetia_error_-1, a name no resource can have, so the server's own message is shown.
        int id = context.getResources().getIdentifier("elmetia_error_" + code, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : fallback;
    }
}
