/*
 * Cancel button of the mobile-data alert: logs a "net_alert_cancel" video event with the group and
 * item ids, then only dismisses the dialog, so playback does not start from here.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

/** The mobile-data alert's "stop" button: logged, the video stays stopped. */
class MobileStopClickListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;
    private final long itemId;
    private final long groupId;
    private final Context context;

    MobileStopClickListener(DetailActivity activity, long itemId, long groupId, Context context) {
        this.activity = activity;
        this.itemId = itemId;
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventLogger.onEvent(context, "video", "net_alert_cancel", groupId, itemId);
        // Unlike the play listener, nothing is asked of the page; closing the dialog is the whole
        // effect besides the log.
        dialog.dismiss();
    }
}
