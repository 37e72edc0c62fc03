/*
 * A single callback method, and it has no failure path of its own.
 */
package com.elmetia.auth;

/**
 * Receives the SNS user id and access token after an authorization.
 */
public interface SnsAuthCallback {
    void onAuthorized(String snsId, String accessToken);
}
