package com.ss.android.article.base.ui;

/**
 * The layer of a feed screen its rows draw their effects on (the digg "+1"): the feed's adapter
 * hands it to its rows.
 */
public interface FeedLayoutConfig {
}
