/*
 * Holds shared UI values; serverTime stays "0" until something assigns it.
 */
package com.elmetia.ui;

public class Constants {
    /** The social server's time in seconds, as its last answer gave it. */
    public static String serverTime = "0";
}
