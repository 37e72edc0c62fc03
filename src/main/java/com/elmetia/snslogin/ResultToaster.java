/*
 * Turns a network Response into a toast. Each public method shows a string resource on success and
 * the server's message on failure. They differ only in which resource id is used: one of two fixed
 * ids, or an id the caller passes in. The success text is resolved indirectly through
 * showStringByName.
 */
package com.elmetia.snslogin;

import android.content.Context;
import android.text.TextUtils;

import com.elmetia.net.Response;
import com.elmetia.res.AppResources;
import com.elmetia.tools.Toaster;

public class ResultToaster {

    public static void showResult(Context context, Response response) {
        if (response.isSuccess()) {
            showStringResource(context, AppResources.StringIds.operationSucceeded);
        } else {
            showErrorMessage(context, response);
        }
    }
    
    public static void showResultWithSuccess(Context context, Response response) {
        if (response.isSuccess()) {
            showStringResource(context, AppResources.StringIds.submitSucceeded);
        } else {
            showErrorMessage(context, response);
        }
    }

    /**
     * Behaves the same as showResultWithResource: on success the given id goes through the same
     * name lookup.
     */
    public static void showResultWithMessage(Context context, Response response,
            int successMessageId) {
        if (response.isSuccess()) {
            showStringResource(context, successMessageId);
        } else {
            showErrorMessage(context, response);
        }
    }

    public static void showResultWithResource(Context context, Response response, int strResourceId) {
        if (response.isSuccess()) {
            showStringResource(context, strResourceId);
        } else {
            showErrorMessage(context, response);
        }
    }

    // the text of the given string is itself the name of the string resource to show
    private static void showStringByName(Context context, String resName) {
        // An empty name shows nothing.
        if (context != null && !TextUtils.isEmpty(resName)) {
            // Searches this package's string resources by name. For example, text "done_msg" finds
            // R.string.done_msg if it exists; a name with no match gives 0, and no toast is shown.
            int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
            if (id != 0) {
                Toaster.show(id);
            }
        }
    }

    private static void showStringResource(Context context, int resourceId) {
        // First step of the two-step lookup: the resource's text is read here, then used as the
        // name of another string resource.
        String resName = context.getString(resourceId);
        showStringByName(context, resName);
    }


    private static void showErrorMessage(Context context, Response response) {
        String message = response.getMessage();
        // A failed response that carries no message shows no toast at all.
        if (message != null) {
            Toaster.show(message);
        }
    }

}
