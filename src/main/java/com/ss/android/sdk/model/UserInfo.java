package com.ss.android.sdk.model;

import com.ss.android.sdk.app.social.BaseUser;

/**
 * The user of a comment or update, with the block states between them and the signed-in user.
 */
public class UserInfo extends BaseUser {
    public String name;
    public String avatarUrl;
    private boolean blocked;

    public UserInfo(long userId) {
        super(userId);
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
