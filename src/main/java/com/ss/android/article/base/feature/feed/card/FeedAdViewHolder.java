package com.ss.android.article.base.feature.feed.card;

import android.content.Context;

import com.ss.android.article.base.feature.article.FeedAd;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The row of a feed ad (banner-like ad with a title and an image); a tap is handled by the list
 * like any row.
 */
public class FeedAdViewHolder extends FeedItemViewHolder {

    public FeedAdViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ItemActionHelper actionHelper, int displayMode,
            ListLayoutHelper layoutHelper, int columnWidth, int coverHeight, int itemWidth, int imageHeight,
            AtomicBoolean scrolling) {
        super(context, networkMonitor, listener, actionHelper, displayMode, layoutHelper, columnWidth, coverHeight,
                itemWidth, imageHeight, scrolling);
    }

    @Override
    protected void applyBindState() {
        super.applyBindState();
        FeedAd ad = feedItem.feedAd;
        if (ad != null) {
            bindAdRow(ad, adImage(ad));
        }
    }
}
