/*
 * Passes an action for the holder's current update to its listener's onCardClicked; a holder
 * without an update or a listener ignores the click.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.feature.update.model.UpdateAction;
import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * The comment buttons of an update: writes a comment on it.
 */
public class CommentClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public CommentClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UpdateItem item = holder.updateItem;
        if (item == null || holder.listener == null) {
            return;
        }
        // Only the update id is set; the remaining arguments are null, null, an empty string and
        // 0.
        holder.listener.onCardClicked(new UpdateAction(item.id, null, null, "", 0));
    }
}
