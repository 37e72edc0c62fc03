/*
 * A process-wide singleton that keeps the signed-in YopingUser in memory only. ApiClient.withToken
 * reads its token, and getOnlineUser and getCurrentUser return the same object under two types.
 */
package com.elmetia.account;

import com.elmetia.core.SessionManager;
import com.elmetia.model.UserInfo;
import com.elmetia.model.YopingUser;

/**
 * Holds the signed-in user for this process.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private YopingUser user;

    public static UserManager getInstance() {
        return instance;
    }

    public void saveUser(YopingUser user) {
        this.user = user;
        // Also sets SessionManager's logged-in flag to true.
        SessionManager.getInstance().setLoggedIn(true);
    }

    public YopingUser getOnlineUser() {
        return user;
    }

    public UserInfo getCurrentUser() {
        return user;
    }

    /** The signed-in user's token, or null. */
    public String getAccessToken() {
        return user == null ? null : user.token;
    }

    public void logout() {
        user = null;
    }
}
