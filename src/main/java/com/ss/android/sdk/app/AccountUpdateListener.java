package com.ss.android.sdk.app;

/**
 * Told when an update of the user's profile (name, description) ends.
 */
public interface AccountUpdateListener {
    void onAccountUpdated(boolean success, int apiError, String apiErrorMsg);
}
