package com.ss.android.article.base.feature.user.social;

import android.app.Activity;

import com.ss.android.sdk.app.AccountManager;

/**
 * What the left drawer does after a phone login: the account is loaded again from the server.
 */
public final class SocialHelper {

    private SocialHelper() {
    }

    public static void onMobileLogin(Activity activity) {
        if (activity == null) {
            return;
        }
        AccountManager.refreshAccount(activity, false, false);
    }
}
