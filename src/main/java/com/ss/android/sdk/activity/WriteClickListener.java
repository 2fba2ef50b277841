/*
 * Forwards a tap on any view it is set on to the comment activity's writeComment.
 */
package com.ss.android.sdk.activity;

import android.view.View;

/**
 * Opens the comment input.
 */
class WriteClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    WriteClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.writeComment();
    }
}
