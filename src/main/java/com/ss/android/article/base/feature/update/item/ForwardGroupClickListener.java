/*
 * Opens the article attached to the original of a repost, passing "update" to
 * DetailActivity.start.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * The article of a reposted update: opens the article.
 */
public class ForwardGroupClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ForwardGroupClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UpdateItem item = holder.updateItem;
        UpdateItem origin = item != null ? item.originUpdate : null;
        // A group id of 0 or less is taken as no article, so nothing opens.
        if (origin == null || origin.group == null || origin.group.groupId <= 0) {
            return;
        }
        DetailActivity.start(holder.activity, origin.group.groupId, 0L, 0, "update", false);
    }
}
