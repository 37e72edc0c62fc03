/*
 * A plain model whose public fields ApiClient.toUser fills from JSON, and YopingUser extends it.
 * getStatusText treats a null status and an empty one alike and shows the default string from
 * AppResources.
 */
package com.elmetia.model;

import android.content.Context;
import android.text.TextUtils;

import com.elmetia.core.ItemModel;
import com.elmetia.res.AppResources;

/**
 * A user as the social server describes it. Times are in seconds.
 */
public class UserInfo implements ItemModel {
    public String userId;
    public String nickname;
    public String avatarUrl;
    public String subtitle;
    public String status;
    public long expireTime;

    public String getId() {
        return userId;
    }

    /** The user's status, or the default status text when there is none. */
    public String getStatusText(Context context) {
        return TextUtils.isEmpty(status) ? context.getString(AppResources.StringIds.defaultStatus) : status;
    }
}
