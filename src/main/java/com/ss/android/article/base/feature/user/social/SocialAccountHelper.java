package com.ss.android.article.base.feature.user.social;

import android.app.Activity;

import com.ss.android.sdk.app.AccountManager;

/**
 * What the mine page does after a phone login: the account, with its bound platforms, is loaded
 * again from the server.
 */
public final class SocialAccountHelper {

    private SocialAccountHelper() {
    }

    public static void syncSocialAccount(Activity activity) {
        if (activity == null) {
            return;
        }
        AccountManager.refreshAccount(activity, false, false);
    }
}
