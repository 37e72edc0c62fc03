/*
 * Shows short toasts through AppContext's context, from literal text, from a string resource, or
 * from a string resource looked up by name.
 */
package com.elmetia.tools;

import android.content.Context;
import android.widget.Toast;

import com.elmetia.core.AppContext;

/**
 * Short toasts on the library's context.
 */
public class Toaster {

    public static void show(String text) {
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int stringId) {
        show(AppContext.getContext().getString(stringId));
    }

    /**
     * Shows the string resource whose name is the text of stringId, as ResultToaster does.
     */
    public static void showResource(int stringId) {
        Context context = AppContext.getContext();
        // getIdentifier gives 0 when no string of that name exists in the package, and then
        // nothing is shown.
        int id = context.getResources().getIdentifier(context.getString(stringId), "string", context.getPackageName());
        if (id != 0) {
            show(id);
        }
    }
}
