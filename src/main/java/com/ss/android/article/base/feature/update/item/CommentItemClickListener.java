package com.ss.android.article.base.feature.update.item;

import android.view.View;

/**
 * A comment row of an update: opens the update with all its comments.
 */
public class CommentItemClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public CommentItemClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.updateItem != null) {
            holder.onViewAllComments(holder.updateItem.id);
        }
    }
}
