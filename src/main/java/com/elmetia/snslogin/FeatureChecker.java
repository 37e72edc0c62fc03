/*
 * Tests bit featureType of config.features. For example, type 3 tests mask 8, so features 10
 * (binary 1010) turns on types 1 and 3.
 */
package com.elmetia.snslogin;

import android.content.Context;

import com.elmetia.model.AppConfig;

/**
 * Tells whether a config turns a feature on.
 */
public class FeatureChecker {
    public static boolean isEnabled(Context context, int featureType, AppConfig config) {
        return (config.features & (1 << featureType)) != 0;
    }
}
