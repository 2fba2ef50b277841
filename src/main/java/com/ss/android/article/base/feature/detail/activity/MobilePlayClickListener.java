/*
 * Confirm button of the mobile-data alert for a video: logs a "net_alert_confirm" video event
 * tagged with the group and item ids, then asks the detail page to play the video.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

/** The mobile-data alert's "play" button: logged, then the video plays. */
class MobilePlayClickListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;
    private final long itemId;
    private final long groupId;
    private final Context context;

    MobilePlayClickListener(DetailActivity activity, String playTag, long itemId, long groupId, Context context) {
        this.activity = activity;
        this.itemId = itemId;
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The group id goes before the item id in the event call, as in the stop listener.
        EventLogger.onEvent(context, "video", "net_alert_confirm", groupId, itemId);
        activity.playVideo();
    }
}
