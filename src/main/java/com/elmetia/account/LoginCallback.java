/*
 * A single callback method, and its data is typed Object, so each receiver casts it to what it
 * expects.
 */
package com.elmetia.account;

/**
 * Result of a login step: the outcome, an error code and optional data.
 */
public interface LoginCallback {
    void onComplete(boolean success, int errorCode, Object data);
}
