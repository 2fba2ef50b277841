package com.ss.android.article.base.feature.feed.card;

/**
 * A card child holder whose view may go back to the card view pool, under its view type.
 */
public interface RecyclableCard {

    /** the pool type: 0 generic cell, 1 feed_item, 2 forum block, 3 forum item */
    int getViewType();

    /** drops what the holder bound, before its view is pooled */
    void recycle();
}
