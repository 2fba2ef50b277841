package com.ss.android.article.base.feature.feed.card;

import android.view.View;
import android.view.ViewTreeObserver;

import com.ss.android.article.base.feature.feed.activity.InfoLayout;

/**
 * Once the title beside the right image is laid out: when it takes more than two lines, its info
 * line moves below the row (source and tags), so the title keeps its room.
 */
class TitlePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final FeedItemHolder2 holder;

    TitlePreDrawListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public boolean onPreDraw() {
        if (holder.rightTitle == null) {
            return true;
        }
        holder.rightTitle.getViewTreeObserver().removeOnPreDrawListener(this);
        if (holder.rightTitle.getLineCount() <= 2 || holder.infoLayout == null || holder.feedItem == null) {
            return true;
        }
        if (holder.rightInfoLayout != null) {
            holder.rightInfoLayout.reset();
            holder.rightInfoLayout.setVisibility(View.GONE);
        }
        InfoLayout.InfoData data = InfoLayout.InfoData.obtain();
        FeedItemHolder2.fillTitleInfo(holder, data);
        FeedItemHolder2.fillTagInfo(holder, data);
        holder.infoLayout.setVisibility(View.VISIBLE);
        holder.infoLayout.setDislikeOnClickListener(holder.dislikeClickListener);
        holder.infoLayout.bind(data);
        // drawn again with the moved info line
        return false;
    }
}
