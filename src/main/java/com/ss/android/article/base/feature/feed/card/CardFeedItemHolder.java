/*
 * Reuses the full feed row as a sub-article row inside a card. It returns pool type 1, so these
 * rows are pooled apart from the generic cells of type 0. Its setters pass the card's click
 * listener, adapter and share dispatcher on to the parent row's own setters.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.view.View;

import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.ShareHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A sub-article row inside a feed card (pool type 1). A tap goes to the card, which opens the
 * article with its siblings.
 */
public class CardFeedItemHolder extends FeedItemHolder2 implements RecyclableCard {

    public CardFeedItemHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, DiggActionManager diggActionManager, int listType,
            ShareHelper timeFormatter, int imageWidth, int imageHeight, int imageMargin, int itemSpacing,
            AtomicBoolean loading, PopupHelper popupHelper, int layoutType) {
        super(context, networkMonitor, listener, diggActionManager, listType, timeFormatter, imageWidth, imageHeight,
                imageMargin, itemSpacing, loading, popupHelper, layoutType);
    }

    /**
     * Taps on the row's root go to the given listener, which is the card's listener.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        setRootClickListener(listener);
    }

    public void setAdapter(ArticleListAdapter adapter) {
        setFeedList(adapter);
    }

    public void setShareDispatcher(ShareDispatcher dispatcher) {
        setShareHelper(dispatcher);
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
