/*
 * Starts a reply to the comment stored as the tapped view's tag, through the holder's onReply with
 * the update id and the comment's author.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.feature.update.model.UpdateComment;

/**
 * A comment tagged on a view: replies to it.
 */
public class ReplyClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ReplyClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without an UpdateComment tag, and unbound rows, do nothing.
        if (holder.updateItem != null && tag instanceof UpdateComment) {
            UpdateComment comment = (UpdateComment) tag;
            holder.onReply(holder.updateItem.id, comment.user, comment);
        }
    }
}
