package com.ss.android.sdk.app;

/**
 * Told when a dialog of a session flow (login, dislike) is closed.
 */
public interface SessionListener {
    void onSessionEnd();
}
