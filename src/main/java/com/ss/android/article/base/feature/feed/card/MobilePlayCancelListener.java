/*
 * Handles the cancel button of the dialog shown before a video plays on mobile data. It logs the
 * refusal with the item's group and item ids and closes the dialog, leaving the mobile-play
 * setting unchanged.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.stats.MobClickCombiner;

/**
 * "Stop" in the mobile network dialog: the video is not played.
 */
class MobilePlayCancelListener implements DialogInterface.OnClickListener {

    private final ArticleListAdapter adapter;
    private final long itemId;
    private final long groupId;
    private final Context context;

    MobilePlayCancelListener(ArticleListAdapter adapter, long itemId, long groupId, Context context) {
        this.adapter = adapter;
        this.itemId = itemId;
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MobClickCombiner.onEvent(context, "video", "net_alert_cancel", groupId, itemId);
        dialog.dismiss();
    }
}
