package com.ss.android.article.base.feature.feed.card;

import android.view.View;

/**
 * The dislike icon of a row's info line: the list offers to dislike the item.
 */
class DislikeClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    DislikeClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.feedItem == null) {
            return;
        }
        if (holder.itemListener != null) {
            holder.itemListener.onDislikeClick(holder.position, v, holder.feedItem.cellType);
        }
    }
}
