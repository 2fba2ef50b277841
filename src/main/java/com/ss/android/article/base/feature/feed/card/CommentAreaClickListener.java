package com.ss.android.article.base.feature.feed.card;

import android.view.View;

/**
 * A tap on the hot comment under a row opens the item.
 */
class CommentAreaClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    CommentAreaClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.itemListener == null || holder.feedItem == null) {
            return;
        }
        FeedItemHolder2.reportEvent(holder, "click_list_comment");
        holder.itemListener.onItemClick(holder.position, v, Boolean.TRUE);
    }
}
