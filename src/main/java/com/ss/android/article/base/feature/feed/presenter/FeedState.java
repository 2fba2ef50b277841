package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.article.base.feature.article.FeedItem;

import java.util.List;

/**
 * The list a detail page was opened from and the position of the opened item, as the feed saved
 * it (a feed page its whole list, a card its articles).
 */
public class FeedState {

    public final List<FeedItem> items;
    public final int index;

    public FeedState(List<FeedItem> items, int index) {
        this.items = items;
        this.index = index;
    }
}
