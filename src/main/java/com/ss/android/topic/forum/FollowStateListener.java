package com.ss.android.topic.forum;

/**
 * Told when the user follows or unfollows someone.
 */
public interface FollowStateListener {
    void onFollowChanged(String source, long userId, boolean follow, String cause);
}
