/*
 * An immutable request passed to LoginHandler.dispatch. Its listener is the one the page reports
 * the login outcome to.
 */
package com.elmetia.navigation;

import com.kryptanium.plugin.sns.KTSNSUser;
import com.elmetia.account.LoginListener;

/**
 * Asks a LoginHandler to finish an SNS login the server did not accept, with the SNS profile.
 */
public class SnsLoginRequest {
    public final KTSNSUser user;
    public final LoginListener listener;

    public SnsLoginRequest(KTSNSUser user, LoginListener listener) {
        this.user = user;
        this.listener = listener;
    }
}
