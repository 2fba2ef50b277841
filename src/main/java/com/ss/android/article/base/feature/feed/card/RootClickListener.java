/*
 * Opens a feed row's item when the row is tapped, passing the holder's position to the item
 * listener. It does nothing when the row has no item or no listener.
 */
package com.ss.android.article.base.feature.feed.card;

import android.view.View;

/**
 * A tap on a feed row opens its item.
 */
class RootClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    RootClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.itemListener != null && holder.feedItem != null) {
            holder.itemListener.onItemClick(holder.position, v, Boolean.FALSE);
        }
    }
}
