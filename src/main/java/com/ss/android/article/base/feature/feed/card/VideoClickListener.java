/*
 * Plays a row's video inline when its cover is tapped and the list can play it; otherwise it opens
 * the item through the item listener.
 */
package com.ss.android.article.base.feature.feed.card;

import android.view.View;

import com.ss.android.article.base.feature.video.VideoController;

/**
 * A tap on a row's video cover plays the video inline, where the list can; otherwise it opens
 * the item.
 */
class VideoClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    VideoClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.feedItem == null) {
            return;
        }
        ArticleListAdapter adapter = holder.getListAdapter();
        VideoController controller = adapter != null ? adapter.getVideoController() : null;
        // Inline play needs a video controller from the adapter, an article with a video and a
        // cover layout; if any is missing, the tap falls through to opening the item.
        if (controller != null && holder.article != null && holder.article.hasVideo()
                && holder.largeImageLayout != null) {
            FeedItemHolder2.reportEvent(holder, "click_play");
            // The player takes the cover layout's current width and height, so it fills the place
            // of the cover image.
            controller.play(holder.feedItem, holder.largeImageLayout.getWidth(), holder.largeImageLayout.getHeight(),
                    holder.largeImageLayout, holder.largeImage);
            return;
        }
        // Reached only when inline play was not possible.
        if (holder.itemListener != null) {
            holder.itemListener.onItemClick(holder.position, v, Boolean.FALSE);
        }
    }
}
