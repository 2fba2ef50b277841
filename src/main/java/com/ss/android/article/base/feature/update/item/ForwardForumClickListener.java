/*
 * Opens the forum detail screen for the forum of the update that a repost quotes, passing that
 * forum's id as the "id" extra.
 */
package com.ss.android.article.base.feature.update.item;

import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.topic.forumdetail.ForumDetailActivity;

/**
 * The forum of a reposted update: opens the forum.
 */
public class ForwardForumClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ForwardForumClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UpdateItem item = holder.updateItem;
        // An unbound row, a row with no original, and an original with no forum all end in the
        // same early return.
        UpdateItem origin = item != null ? item.originUpdate : null;
        if (origin == null || origin.forum == null) {
            return;
        }
        Intent intent = new Intent(holder.activity, ForumDetailActivity.class);
        intent.putExtra("id", origin.forum.id);
        holder.activity.startActivity(intent);
    }
}
