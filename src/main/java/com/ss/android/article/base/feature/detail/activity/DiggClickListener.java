package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/**
 * Digg in the popup of a comment: the comment is dugg and the popup closes.
 */
class DiggClickListener implements View.OnClickListener {
    private final ArticleCommentActivity activity;

    DiggClickListener(ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyVote(true);
        activity.dismissPopup();
    }
}
