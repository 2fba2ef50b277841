/*
 * Toggles the like state of a row's entity on tap: it flips the article's follow flag, updates the
 * button's selection and text to match, and logs a like or unlike event with the article's group
 * id.
 */
package com.ss.android.article.base.feature.feed.card;

import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.common.event.EventLogger;

/**
 * The like button of a row's entity bar: likes or unlikes the entity and shows the new state.
 */
class LikeClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    LikeClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.article == null || holder.entityLike == null) {
            return;
        }
        // Any value of zero or below counts as not liked, so the tap likes it; for example 0
        // becomes 1, while 3 becomes 0.
        boolean liked = holder.article.entityFollowed <= 0;
        holder.article.entityFollowed = liked ? 1 : 0;
        holder.entityLike.setSelected(liked);
        holder.entityLike.setText(liked ? R.string.liked : R.string.like);
        EventLogger.onEventWithExtra(holder.context, "like", liked ? "list_like" : "list_unlike",
                holder.article.groupId, 0L, holder.buildLikeEventParams());
    }
}
