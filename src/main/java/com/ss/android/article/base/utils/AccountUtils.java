package com.ss.android.article.base.utils;

/**
 * Account helpers of the mine screens.
 */
public class AccountUtils {

    /** Told when the logged-in account changed (login, logout, new user info). */
    public interface AccountListener {
        void onAccountChanged();
    }
}
