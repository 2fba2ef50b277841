package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/**
 * The "sofa" shown while an article has no comment: a tap starts the first one.
 */
class SofaClickListener implements View.OnClickListener {
    private final CommentActivity activity;
    private final DetailActivity detailActivity;

    SofaClickListener(CommentActivity activity) {
        this.activity = activity;
        this.detailActivity = null;
    }

    /** The sofa under an article of the detail page. */
    SofaClickListener(DetailActivity activity) {
        this.activity = null;
        this.detailActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (detailActivity != null) {
            detailActivity.logDetailEvent("sofa_write");
            detailActivity.showCommentDialog();
            return;
        }
        activity.logEvent("sofa_write");
        activity.onWriteCommentClick();
    }
}
