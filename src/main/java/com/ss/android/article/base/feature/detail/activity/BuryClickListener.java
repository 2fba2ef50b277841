package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/**
 * Bury in the popup of a comment: the comment is buried and the popup closes.
 */
class BuryClickListener implements View.OnClickListener {
    private final ArticleCommentActivity activity;

    BuryClickListener(ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyVote(false);
        activity.dismissPopup();
    }
}
