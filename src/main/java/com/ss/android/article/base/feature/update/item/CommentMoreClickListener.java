/*
 * Opens all comments of the update stored as the clicked view's tag, through the row holder; a
 * view whose tag is not an UpdateItem ignores the click.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * The "more comments" line of an update: opens all its comments.
 */
public class CommentMoreClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public CommentMoreClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof UpdateItem) {
            holder.onViewAllComments(((UpdateItem) tag).id);
        }
    }
}
