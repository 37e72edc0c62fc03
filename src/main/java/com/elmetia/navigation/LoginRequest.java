/*
 * An immutable request that a LoginHandler receives through dispatch, with options holding the
 * page mode.
 */
package com.elmetia.navigation;

import com.elmetia.login.LoginOptions;

/**
 * Asks a LoginHandler to show the login page.
 */
public class LoginRequest {
    public final boolean animated;
    public final LoginOptions options;

    public LoginRequest(boolean animated, LoginOptions options) {
        this.animated = animated;
        this.options = options;
    }
}
