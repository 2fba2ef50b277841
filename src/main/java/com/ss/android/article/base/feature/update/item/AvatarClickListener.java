/*
 * Sends the author of the holder's current update to the holder's onUserClick with from type 0; a
 * holder with no update ignores the click.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

/**
 * The avatar of an update: opens its author.
 */
public class AvatarClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public AvatarClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.updateItem != null) {
            holder.onUserClick(holder.updateItem.user, 0);
        }
    }
}
