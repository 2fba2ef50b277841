package com.ss.android.article.base.feature.feed.card;

import android.view.View;

import com.ss.android.article.base.ui.DiggLayout;

/**
 * The action bar of a video row: digg and bury vote (each article once), the comment count and
 * comments, share and more open the item.
 */
class DiggClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    DiggClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.article == null || holder.feedItem == null) {
            return;
        }
        DiggLayout[] pair = findPair(v);
        if (pair != null) {
            boolean digg = v == pair[0];
            // the holder's vote convention: the first layout passed is the bury layout for a digg
            FeedItemHolder2.handleDiggClick(holder, digg, pair[1], pair[0]);
            return;
        }
        if (v == holder.coverCommentCount || v == holder.authorCommentCount || v == holder.switchCommentCount) {
            FeedItemHolder2.reportEvent(holder, "video_list_comment");
            if (holder.itemListener != null) {
                holder.itemListener.onItemClick(holder.position, v, Boolean.TRUE);
            }
            return;
        }
        FeedItemHolder2.reportEvent(holder, "video_list_action");
        if (holder.itemListener != null) {
            holder.itemListener.onItemClick(holder.position, v, Boolean.FALSE);
        }
    }

    /** the {digg, bury} layouts the view belongs to, or null */
    private DiggLayout[] findPair(View v) {
        DiggLayout[][] pairs = {
                {holder.coverDiggLayout, holder.coverBuryLayout},
                {holder.authorDiggLayout, holder.authorBuryLayout},
                {holder.switchDiggLayout, holder.switchBuryLayout},
        };
        for (DiggLayout[] pair : pairs) {
            if (v != null && (v == pair[0] || v == pair[1])) {
                return pair;
            }
        }
        return null;
    }
}
