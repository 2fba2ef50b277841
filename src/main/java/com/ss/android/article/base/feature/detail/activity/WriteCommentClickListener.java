package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/**
 * The "write a comment" bar of the comment page.
 */
class WriteCommentClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    WriteCommentClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onWriteCommentClick();
    }
}
