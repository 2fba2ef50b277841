package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/**
 * Comment in the popup of a comment: the popup closes and the input opens to answer it.
 */
class CommentClickListener implements View.OnClickListener {
    private final ArticleCommentActivity activity;

    CommentClickListener(ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPopup();
        activity.repost();
    }
}
