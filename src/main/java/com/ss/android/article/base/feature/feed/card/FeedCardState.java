package com.ss.android.article.base.feature.feed.card;

/**
 * State shared by the feed card rows.
 */
final class FeedCardState {

    /**
     * When set, the next bind of a card sends no card_show event; the adapter clears it after
     * that bind.
     */
    static boolean skipShowEvent;

    private FeedCardState() {
    }
}
