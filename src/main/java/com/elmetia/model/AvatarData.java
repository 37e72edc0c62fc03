/*
 * An immutable model holding one avatar URL for a list row.
 */
package com.elmetia.model;

import com.elmetia.core.ItemModel;

public class AvatarData implements ItemModel {
    private final String avatarUrl;

    public AvatarData(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
