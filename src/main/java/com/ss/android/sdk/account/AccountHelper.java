package com.ss.android.sdk.account;

/**
 * Account events of a screen.
 */
public final class AccountHelper {

    /** Told when the account changed while the screen is shown. */
    public interface Listener {
    }

    private AccountHelper() {
    }
}
