/*
 * Answers whether a feature type is enabled by checking it against the Tracker singleton's current
 * config.
 */
package com.elmetia.snslogin;

import android.content.Context;

import com.elmetia.core.Tracker;

public class FeatureGate {
    public static boolean isFeatureEnabled(Context context, int featureType) {
        return FeatureChecker.isEnabled(context, featureType, Tracker.getInstance().getConfig());
    }
}
