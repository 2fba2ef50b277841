/*
 * Reacts to a forum change by scanning the card container's child views and refreshing each forum
 * cell whose tagged holder shows the changed forum's id.
 */
package com.ss.android.article.base.feature.feed.card;

import android.view.View;

import com.ss.android.article.base.feature.forum.model.ForumItem;
import com.ss.android.article.base.feature.forum.model.ForumManager;

/**
 * When a forum changes, the forum cells of the card that show it are shown again.
 */
class CardForumListener implements ForumManager.ForumListener {

    private final CardViewHolder holder;

    CardForumListener(CardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onForumChanged(ForumItem forum) {
        // With no container or no forum there is nothing to match, so the change is ignored.
        if (holder.container == null || forum == null) {
            return;
        }
        for (int i = 0; i < holder.container.getChildCount(); i++) {
            View child = holder.container.getChildAt(i);
            Object tag = child.getTag();
            // Cells are found through their view tag. Other cell kinds and cells of other forums
            // are skipped.
            if (tag instanceof ForumCellHolder && ((ForumCellHolder) tag).getForumId() == forum.id) {
                ((ForumCellHolder) tag).refresh();
            }
        }
    }
}
