/*
 * Listens for one comment's update from the shared update manager; changed items count as updates,
 * and block changes are ignored.
 */
package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateItem;

/** When the update of a comment arrives, the page shows its comments again (once). */
class CommentDialogCallback implements CommentUpdateManager.ItemChangeListener {
    private final DetailActivity activity;
    private final CommentItem comment;

    CommentDialogCallback(DetailActivity activity, CommentItem comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onItemUpdated(long id) {
        // Updates for any other comment id leave the listener registered.
        if (id != comment.id) {
            return;
        }
        // Unregistering before the refresh makes this act at most once; it happens even when the
        // page is finishing and the refresh is skipped.
        CommentUpdateManager.getInstance(activity).removeListener(this);
        if (!activity.isFinishing()) {
            activity.refreshCommentState();
        }
    }

    @Override
    public void onItemChanged(long id, UpdateCell<UpdateItem> cell) {
        onItemUpdated(id);
    }

    @Override
    public void onBlockStateChanged(long userId, boolean block) {
    }
}
