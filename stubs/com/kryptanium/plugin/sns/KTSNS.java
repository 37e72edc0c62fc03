// Stand-in for the Kryptanium SDK's SNS sign-in plugin (not served by any registry). It signs in without a
// network: a known SNS type answers at once with an account and a profile made from the type; an unknown
// type fails with 11001 (not supported).
package com.kryptanium.plugin.sns;

import android.app.Activity;
import android.content.Context;

import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;

public class KTSNS {
    private static final String[][] NAMES = {{"weibo", "Weibo"}, {"qq", "QQ"}, {"wechat", "WeChat"}};

    public static void authorize(Activity activity, String snsType, KTPluginExecutor.Callback callback) {
        if (localName(snsType) == null) {
            callback.onExecutionFailure(new KTPluginError(11001, "sns not supported: " + snsType));
        } else {
            callback.onExecutionSuccess(new KTSNSAccount(snsType + "_user", snsType + "_token"));
        }
    }

    public static void requestUserInfo(Activity activity, String snsType, KTPluginExecutor.Callback callback) {
        String name = localName(snsType);
        if (name == null) {
            callback.onExecutionFailure(new KTPluginError(11001, "sns not supported: " + snsType));
            return;
        }
        KTSNSUser user = new KTSNSUser();
        user.setUserId(snsType + "_user");
        user.setSnsType(snsType);
        user.setScreenName(name + " user");
        callback.onExecutionSuccess(user);
    }

    /** The display name of snsType, or defaultName (snsType itself when that is null) for an unknown type. */
    public static String localizedName(Context context, String snsType, String defaultName) {
        String name = localName(snsType);
        if (name != null) {
            return name;
        }
        return defaultName != null ? defaultName : snsType;
    }

    private static String localName(String snsType) {
        for (String[] n : NAMES) {
            if (n[0].equals(snsType)) {
                return n[1];
            }
        }
        return null;
    }
}
