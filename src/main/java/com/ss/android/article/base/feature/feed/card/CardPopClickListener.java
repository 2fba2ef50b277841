package com.ss.android.article.base.feature.feed.card;

import android.view.View;

/**
 * The pop icon of a feed card: the list offers to dislike the card.
 */
class CardPopClickListener implements View.OnClickListener {

    private final CardViewHolder holder;

    CardPopClickListener(CardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.cellListener != null && holder.feedItem != null) {
            holder.trackEvent("click_pop");
            holder.cellListener.onDislikeClick(holder.position, v, holder.feedItem.cellType);
        }
    }
}
