/*
 * Immutable request to open a user's page, posted as an event; the two-argument constructor opens
 * it without replacing the current page.
 */
package com.elmetia.ui;

import com.elmetia.model.UserInfo;

/**
 * Asks to open a user's page.
 */
public class OpenUserEvent {
    public final boolean animated;
    public final UserInfo user;
    /** Whether the page opens in place of the current one. */
    public final boolean replace;

    public OpenUserEvent(boolean animated, UserInfo user) {
        this(animated, user, false);
    }

    public OpenUserEvent(boolean animated, UserInfo user, boolean replace) {
        this.animated = animated;
        this.user = user;
        this.replace = replace;
    }
}
