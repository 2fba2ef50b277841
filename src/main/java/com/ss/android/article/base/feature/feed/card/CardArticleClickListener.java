package com.ss.android.article.base.feature.feed.card;

import android.view.View;

import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.OpenUrlHelper;

/**
 * The header and the footer of a feed card open the card's page (the footer its own page when it
 * has one).
 */
class CardArticleClickListener implements View.OnClickListener {

    private final CardViewHolder holder;

    CardArticleClickListener(CardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.feedItem == null) {
            return;
        }
        String url = holder.feedItem.jumpUrl;
        if (v == holder.footerLayout && holder.feedItem.footerUrl != null && holder.feedItem.footerUrl.length() > 0) {
            url = holder.feedItem.footerUrl;
        }
        if (url == null || url.length() == 0) {
            return;
        }
        holder.trackEvent(v == holder.footerLayout ? "click_footer" : "click_header");
        ErrorHelper.openWebUrl(holder.context, OpenUrlHelper.resolveOpenUrl(url));
    }
}
