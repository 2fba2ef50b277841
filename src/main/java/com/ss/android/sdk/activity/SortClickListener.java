package com.ss.android.sdk.activity;

import android.view.View;

/**
 * Switches the comment order between hot and recent.
 */
class SortClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    SortClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleSortOrder();
    }
}
