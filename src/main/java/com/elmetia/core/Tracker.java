/*
 * A process-wide singleton. setLoginType and setAccount store and log their value, and clear
 * resets both to null but leaves the AppConfig untouched. ApiClient refreshes that AppConfig's
 * features from server answers.
 */
package com.elmetia.core;

import com.kryptanium.util.KTLog;
import com.elmetia.model.AppConfig;

/**
 * Tracks how and as whom the user logs in, and the feature config in force.
 */
public class Tracker {
    private static final Tracker instance = new Tracker();
    /**
     * Never replaced, so callers may keep the reference and see later feature updates.
     */
    private final AppConfig config = new AppConfig();
    private String loginType;
    private String account;

    public static Tracker getInstance() {
        return instance;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
        KTLog.d("Tracker", "login type " + loginType);
    }

    public void setAccount(String account) {
        this.account = account;
        KTLog.d("Tracker", "account " + account);
    }

    public AppConfig getConfig() {
        return config;
    }

    public void clear() {
        loginType = null;
        account = null;
    }
}
