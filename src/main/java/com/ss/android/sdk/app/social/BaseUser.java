package com.ss.android.sdk.app.social;

/**
 * A user other screens show: ids and whether the signed-in user follows or blocks them.
 */
public class BaseUser {
    public long userId;
    public long mediaId;
    protected boolean following;
    protected boolean blocking;

    public BaseUser() {
    }

    public BaseUser(long userId) {
        this.userId = userId;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }
}
