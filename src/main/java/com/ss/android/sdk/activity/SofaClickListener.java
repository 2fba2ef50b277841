package com.ss.android.sdk.activity;

import android.view.View;

/**
 * The empty-list "sofa": opens the comment input for the first comment.
 */
class SofaClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    SofaClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.writeComment();
    }
}
