package com.ss.android.article.base.feature.detail.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.activity.LoginActivity;

/**
 * "Log in" in the prompt shown to a logged-out user who adds a favourite: the login page opens, so
 * the favourite can be kept on the account.
 */
class FavorLoginClickListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;

    FavorLoginClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventLogger.onEvent(activity, "auth", "login_detail_favor_confirm");
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
