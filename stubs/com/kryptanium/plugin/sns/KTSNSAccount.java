// Stand-in for the Kryptanium SDK's SNS account (not served by any registry): what an authorization hands back.
package com.kryptanium.plugin.sns;

public class KTSNSAccount {
    private final String userId;
    private final String accessToken;

    public KTSNSAccount(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
