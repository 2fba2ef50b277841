/*
 * Opens the page of a row's source when its source bar is tapped. An item without a source url is
 * ignored; otherwise the tap is reported and the resolved url is opened.
 */
package com.ss.android.article.base.feature.feed.card;

import android.view.View;

import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.OpenUrlHelper;

/**
 * The source bar above a row's title opens the source's page.
 */
class SourceClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    SourceClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.feedItem == null || holder.feedItem.sourceOpenUrl == null
                || holder.feedItem.sourceOpenUrl.length() == 0) {
            return;
        }
        // Reported only after the url check, so taps that open nothing are not counted.
        FeedItemHolder2.reportEvent(holder, "click_source");
        ErrorHelper.openWebUrl(holder.context, OpenUrlHelper.resolveOpenUrl(holder.feedItem.sourceOpenUrl));
    }
}
