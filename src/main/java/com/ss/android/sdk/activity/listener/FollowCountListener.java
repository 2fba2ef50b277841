package com.ss.android.sdk.activity.listener;

/**
 * Told when the number of users the signed-in user follows changed.
 */
public interface FollowCountListener {
    void onFollowCountChanged(int count);
}
