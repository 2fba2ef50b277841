package com.ss.android.sdk.app.follow;

/**
 * The outcome of a follow or block action on a user.
 */
public class FollowEvent {
    /** The user's id, and the id of the user's media page (0 for none). */
    public final long id;
    public final long mediaId;
    /** {@link FollowManager#ACTION_FOLLOW} or {@link FollowManager#ACTION_BLOCK}. */
    public final int action;
    /** The new state: following (for follow) or blocking (for block). */
    public final boolean on;

    public FollowEvent(long id, long mediaId, int action, boolean on) {
        this.id = id;
        this.mediaId = mediaId;
        this.action = action;
        this.on = on;
    }

    /** Whether the user is now followed. */
    public boolean isFollow() {
        return action == FollowManager.ACTION_FOLLOW && on;
    }
}
