/*
 * Opens the forum detail screen for the forum of the bound update, passing the forum id as the
 * "id" extra.
 */
package com.ss.android.article.base.feature.update.item;

import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.topic.forumdetail.ForumDetailActivity;

/**
 * The forum (topic) of an update: opens the forum.
 */
public class ForumEntryClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ForumEntryClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UpdateItem item = holder.updateItem;
        // A tap on an unbound row, or on an update with no forum, does nothing.
        if (item == null || item.forum == null) {
            return;
        }
        Intent intent = new Intent(holder.activity, ForumDetailActivity.class);
        intent.putExtra("id", item.forum.id);
        holder.activity.startActivity(intent);
    }
}
