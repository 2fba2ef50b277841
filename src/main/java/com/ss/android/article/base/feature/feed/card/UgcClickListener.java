/*
 * Opens the item when a row's entity bar is tapped, after logging a like-category click event with
 * the article's group id.
 */
package com.ss.android.article.base.feature.feed.card;

import android.view.View;

import com.ss.android.common.event.EventLogger;

/**
 * A tap on a row's entity bar opens the item.
 */
class UgcClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    UgcClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Both are required, so no event is logged when there is no listener to open the item.
        if (holder.article == null || holder.itemListener == null) {
            return;
        }
        EventLogger.onEventWithExtra(holder.context, "like", "list_click", holder.article.groupId, 0L,
                holder.buildLikeEventParams());
        holder.itemListener.onItemClick(holder.position, v, Boolean.FALSE);
    }
}
