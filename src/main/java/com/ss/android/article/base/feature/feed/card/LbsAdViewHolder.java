/*
 * Binds a feed row that carries a location ad: the base feed row binding runs as usual, and when
 * the item holds a location ad, the ad parts of the row are filled with that ad and its image.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;

import com.ss.android.article.base.feature.article.FeedAd;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The row of a location ad.
 */
public class LbsAdViewHolder extends FeedItemViewHolder {

    public LbsAdViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ItemActionHelper actionHelper, int displayMode,
            ListLayoutHelper layoutHelper, int columnWidth, int coverHeight, int itemWidth, int imageHeight,
            int itemWidthWide, AtomicBoolean scrolling) {
        super(context, networkMonitor, listener, actionHelper, displayMode, layoutHelper, columnWidth, coverHeight,
                itemWidth, imageHeight, scrolling);
    }

    @Override
    protected void applyBindState() {
        // The base binding runs first, so the ad is drawn on top of the row's common state;
        // without an ad the row stays as the base binding left it.
        super.applyBindState();
        FeedAd ad = feedItem.lbsAd;
        if (ad != null) {
            bindAdRow(ad, adImage(ad));
        }
    }
}
