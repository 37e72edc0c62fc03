/*
 * A process-wide singleton whose one Settings object is changed in place. ApiClient overwrites
 * enabled from each answer's memberBadge, so readers always see the latest value.
 */
package com.elmetia.core;

/**
 * The settings of this session.
 */
public class Session {
    private static final Session instance = new Session();
    private final Settings settings = new Settings();

    public static class Settings {
        /** Whether member badges are shown. */
        public boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static Session getInstance() {
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }
}
