/*
 * Handles the confirm button of the mobile data dialog. It logs the consent with the group and
 * item ids, stores in the app data that playing on mobile data is allowed, and asks the adapter to
 * play the holder's video.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.stats.MobClickCombiner;

/**
 * "Play" in the mobile network dialog: playing on mobile data is allowed from now on and the
 * video starts.
 */
class MobilePlayConfirmListener implements DialogInterface.OnClickListener {

    private final ArticleListAdapter adapter;
    private final ArticleViewHolder holder;
    private final long itemId;
    private final long groupId;
    private final Context context;

    MobilePlayConfirmListener(ArticleListAdapter adapter, ArticleViewHolder holder, long itemId, long groupId,
            Context context) {
        this.adapter = adapter;
        this.holder = holder;
        this.itemId = itemId;
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MobClickCombiner.onEvent(context, "video", "net_alert_confirm", groupId, itemId);
        // This is stored before playVideo is called, so that call already sees playing on mobile
        // data as allowed.
        ArticleAppData.getInstance().setMobilePlayAllowed(true);
        adapter.playVideo(holder);
    }
}
