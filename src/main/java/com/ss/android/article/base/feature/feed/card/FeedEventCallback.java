package com.ss.android.article.base.feature.feed.card;

import com.ss.android.common.callback.EventListener;

/**
 * A feed event (items changed elsewhere, e.g. read or disliked) redraws the list.
 */
class FeedEventCallback implements EventListener {

    private final ArticleListAdapter adapter;

    FeedEventCallback(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object onEvent(Object... params) {
        if (!adapter.destroyed) {
            adapter.notifyDataSetChanged();
        }
        return null;
    }
}
