/*
 * appId and replyType are static and shared by everything. features belongs to each instance, and
 * Tracker holds the instance that ApiClient updates.
 */
package com.elmetia.model;

/**
 * The app's ids on the social server, and the features its config turns on.
 */
public class AppConfig {
    public static int appId = 1;
    /** The kind of replies the app's topics hold. */
    public static int replyType = 1;

    /** Bit (1 << featureType) set for each feature that is on. */
    public int features;
}
