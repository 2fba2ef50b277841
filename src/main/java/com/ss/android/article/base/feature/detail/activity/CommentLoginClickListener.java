package com.ss.android.article.base.feature.detail.activity;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.activity.LoginActivity;

/**
 * "Log in" in the guide shown to a logged-out user who comments: the login page opens.
 */
class CommentLoginClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    CommentLoginClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventLogger.onEvent(activity, "auth", "login_detail_comment_confirm");
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
