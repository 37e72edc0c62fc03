/*
 * A single method that reports the outcome with a numeric code and a readable message instead of
 * untyped data.
 */
package com.elmetia.account;

/**
 * Result of a login flow as the caller sees it.
 */
public interface LoginListener {
    void onLoginResult(boolean success, int errorCode, String message);
}
