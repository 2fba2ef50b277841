package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** The comment tabs of the footer: hot (0) or by time (1). */
class CommentModeListener implements View.OnClickListener {
    private final DetailActivity activity;

    CommentModeListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchCommentTab(v.getId() == com.ss.android.article.base.R.id.comment_mode_time ? 1 : 0);
    }
}
