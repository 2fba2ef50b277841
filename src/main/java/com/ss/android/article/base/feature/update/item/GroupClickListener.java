/*
 * Opens the article attached to the bound update, passing "update" to DetailActivity.start.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * The article of an update: opens the article.
 */
public class GroupClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public GroupClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UpdateItem item = holder.updateItem;
        // Nothing opens for an unbound row, an update without an article, or a group id of 0 or
        // less.
        if (item == null || item.group == null || item.group.groupId <= 0) {
            return;
        }
        DetailActivity.start(holder.activity, item.group.groupId, 0L, 0, "update", false);
    }
}
