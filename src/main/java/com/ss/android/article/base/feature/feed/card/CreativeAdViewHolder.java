/*
 * Binds a creative-ad row. After the base row state is applied, it picks the creative ad, or the
 * feed ad when there is none. It lays the row out as an ad only when the item has no article.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;

import com.ss.android.article.base.feature.article.FeedAd;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The row of a creative ad (cell type 16, or an article with ad style 3, which shows as its
 * article).
 */
public class CreativeAdViewHolder extends FeedItemViewHolder {

    public CreativeAdViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ItemActionHelper actionHelper, int displayMode,
            ListLayoutHelper layoutHelper, int columnWidth, int coverHeight, int itemWidth, int imageHeight,
            int itemWidthWide, AtomicBoolean scrolling) {
        super(context, networkMonitor, listener, actionHelper, displayMode, layoutHelper, columnWidth, coverHeight,
                itemWidth, imageHeight, scrolling);
    }

    @Override
    protected void applyBindState() {
        super.applyBindState();
        FeedAd ad = feedItem.creativeAd != null ? feedItem.creativeAd : feedItem.feedAd;
        // When the item has an article, the row stays as the base binding left it. When neither ad
        // is present, nothing more is bound.
        if (feedItem.article == null && ad != null) {
            bindAdRow(ad, adImage(ad));
        }
    }
}
