/*
 * Asks the holder to share the bound update when the share button is tapped; an unbound row does
 * nothing.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

/**
 * The share button of an update: shares it.
 */
public class ForwardClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ForwardClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.updateItem != null) {
            holder.share();
        }
    }
}
