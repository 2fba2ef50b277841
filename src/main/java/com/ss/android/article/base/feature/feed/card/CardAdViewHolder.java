/*
 * Binds a feed row that carries a card ad. After the base row state is applied, it exposes the
 * whole feed item as ad when a card ad is present and lays the row out from that ad and its image.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;

import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The row of a card ad. ad is the bound ad item; its adId is the id the show event reports.
 */
public class CardAdViewHolder extends FeedItemViewHolder {

    public FeedItem ad;

    public CardAdViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ItemActionHelper actionHelper, MessageHandler handler,
            int displayMode, ListLayoutHelper layoutHelper, int columnWidth, int coverHeight, int itemWidth,
            int imageHeight, int itemWidthWide, AtomicBoolean scrolling) {
        super(context, networkMonitor, listener, actionHelper, displayMode, layoutHelper, columnWidth, coverHeight,
                itemWidth, imageHeight, scrolling);
    }

    @Override
    protected void applyBindState() {
        super.applyBindState();
        // ad is set to null for rows without a card ad, so a reused holder never keeps the
        // previous row's ad.
        ad = feedItem.cardAd != null ? feedItem : null;
        if (feedItem.cardAd != null) {
            bindAdRow(feedItem.cardAd, adImage(feedItem.cardAd));
        }
    }
}
