package com.ss.android.sdk.account;

/**
 * Account events of a screen.
 */
public final class AccountHelper {

    /** Told when a platform sign-in the screen started ended. */
    public interface Listener {
        default void onAuthResult(boolean success) {
        }
    }

    private AccountHelper() {
    }
}
