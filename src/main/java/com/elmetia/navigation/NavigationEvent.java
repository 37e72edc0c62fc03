/*
 * Carries one int step type to LoginHandler.dispatch and cannot be changed.
 */
package com.elmetia.navigation;

/**
 * A navigation step for a LoginHandler; LogoutDialog sends type 2 when a logout is cancelled.
 */
public class NavigationEvent {
    public final int type;

    public NavigationEvent(int type) {
        this.type = type;
    }
}
