package com.ss.android.article.base.feature.update.item;

import android.view.View;

/**
 * The more button of an update row: opens the row's menu.
 */
public class MoreClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public MoreClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.listener != null && holder.updateItem != null) {
            holder.listener.onItemMenuClicked(holder.updateItem, v);
        }
    }
}
