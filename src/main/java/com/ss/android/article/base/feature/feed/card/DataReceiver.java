package com.ss.android.article.base.feature.feed.card;

import com.ss.android.common.callback.EventListener;

/**
 * Told when an item was shared (with its group id); a row showing that article shows its counts
 * again.
 */
class DataReceiver implements EventListener {

    private final FeedItemHolder2 holder;

    DataReceiver(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public Object onEvent(Object... params) {
        if (params == null || holder.article == null) {
            return null;
        }
        for (Object param : params) {
            if (param instanceof Long && (Long) param == holder.article.groupId) {
                holder.applyDiggStats(null);
                break;
            }
        }
        return null;
    }
}
