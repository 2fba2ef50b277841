package com.ss.android.sdk.model;

import com.ss.android.sdk.app.social.BaseUser;

/**
 * A user of the social graph (followed, followers, invited).
 */
public class SpipeUser extends BaseUser {

    public SpipeUser(long userId) {
        super(userId);
    }
}
