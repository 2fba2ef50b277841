/*
 * Dialog button that clears the comment hint's shown flag in the page's app data, so the hint
 * stays on, then logs "comment_hint_enable".
 */
package com.ss.android.article.base.feature.detail.activity;

import android.content.DialogInterface;

/** Keeps the interactive comment hint on. */
class EnableCommentHintListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;

    EnableCommentHintListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // False is the counterpart of the disable listener's true.
        activity.appData.setCommentHintShowed(activity, false);
        activity.logDetailEvent("comment_hint_enable");
    }
}
