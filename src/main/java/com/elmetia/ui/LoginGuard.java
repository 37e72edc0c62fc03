/*
 * Asks SnsLoginDeal whether a user is logged in, passing the adapter's handler, which may be null.
 */
package com.elmetia.ui;

import com.elmetia.snslogin.SnsLoginDeal;

/**
 * Lets an action through only for a logged-in user; otherwise the adapter's handler shows the login page.
 */
public class LoginGuard {
    public static boolean checkLogin(ListAdapter adapter) {
        return SnsLoginDeal.isLoggedIn(adapter.getLoginHandler());
    }
}
