package com.ss.android.sdk.app;

/**
 * Told by {@link AccountManager} when a login ends or the account is refreshed.
 */
public interface AccountListener {
    /** A login through a platform ended. */
    default void onLoginResult(boolean success, int platformIndex) {
    }

    /** The account was refreshed from the server; error is 0 on success. */
    default void onAccountRefresh(boolean success, int error) {
        onAccountRefresh();
    }

    /** The account was refreshed, whatever the result. */
    default void onAccountRefresh() {
    }
}
