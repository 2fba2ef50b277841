package com.ss.android.article.base.feature.feed.card;

import android.view.View;

/**
 * The "more" button of a video row: on a collected article it removes it from the favorites,
 * otherwise it opens the item.
 */
class MoreClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    MoreClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.article == null || holder.feedItem == null) {
            return;
        }
        if (holder.article.userRepin) {
            FeedItemHolder2.removeRepin(holder);
            return;
        }
        if (holder.itemListener != null) {
            holder.itemListener.onItemClick(holder.position, v, Boolean.FALSE);
        }
    }
}
