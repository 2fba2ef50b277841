/*
 * Dialog button that marks the interactive comment hint as shown in the page's app data, then logs
 * a "comment_hint_disable" detail event.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.content.DialogInterface;

/** Turns the interactive comment hint off. */
class DisableCommentHintListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;

    DisableCommentHintListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // True here; the enable listener passes false for the same setting.
        activity.appData.setCommentHintShowed(activity, true);
        activity.logDetailEvent("comment_hint_disable");
    }
}
