// Stand-in for the Kryptanium SDK's SNS user profile (not served by any registry).
package com.kryptanium.plugin.sns;

public class KTSNSUser {
    private String userId;
    private String snsType;
    private String screenName;
    private int gender;
    private String avatarUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** 0 unknown, 1 male, 2 female. */
    public int getGender() {
        return gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
