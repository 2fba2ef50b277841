package com.ss.android.article.base.feature.detail.activity;

import android.app.Dialog;

/**
 * Closes the comment page's first-use hint when the user has not closed it in time.
 */
class HideHintRunnable implements Runnable {
    private final CommentActivity activity;

    HideHintRunnable(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialog dialog = activity.hintDialog != null ? activity.hintDialog.get() : null;
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
        activity.hintDialog = null;
    }
}
