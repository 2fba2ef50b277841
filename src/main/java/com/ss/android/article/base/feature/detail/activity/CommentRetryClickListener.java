package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** Retry of the no-network view over the comments. */
class CommentRetryClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    CommentRetryClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reloadComments();
    }
}
