package com.ss.android.article.base.feature.feed.card;

import android.view.View;

/**
 * A tap on an article of a feed card opens it.
 */
class CardItemClickListener implements View.OnClickListener {

    private final CardViewHolder holder;

    CardItemClickListener(CardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.handleArticleClick(v);
    }
}
