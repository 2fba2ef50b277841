package com.ss.android.sdk.activity;

/**
 * A screen that can opt out of the app's activity tracking.
 */
public interface TrackedActivity {
    boolean shouldTrack();
}
