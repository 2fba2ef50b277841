package com.ss.android.article.base.feature.feed.card;

import com.ss.android.common.callback.EventListener;
import com.ss.android.sdk.model.DiggStats;

/**
 * Told of every digg or bury vote (group id and stats); a row showing that article shows the
 * new counts.
 */
class DigReceiver implements EventListener {

    private final FeedItemHolder2 holder;

    DigReceiver(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public Object onEvent(Object... params) {
        Long groupId = null;
        DiggStats stats = null;
        if (params != null) {
            for (Object param : params) {
                if (param instanceof Long) {
                    groupId = (Long) param;
                } else if (param instanceof DiggStats) {
                    stats = (DiggStats) param;
                }
            }
        }
        if (groupId != null && stats != null && holder.article != null && holder.article.groupId == groupId) {
            holder.applyDiggStats(stats);
        }
        return null;
    }
}
