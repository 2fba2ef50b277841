/*
 * Click handler that only calls the activity's showCommentDialog, so the comment-mode choice is
 * made in that dialog.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The list comment row: offers the comment modes.
 */
public class ListCommentClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public ListCommentClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCommentDialog();
    }
}
