/*
 * A process-wide logged-in flag that starts false; UserManager.saveUser sets it to true.
 */
package com.elmetia.core;

/**
 * Whether a user is logged in.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private boolean loggedIn;

    public static SessionManager getInstance() {
        return instance;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
