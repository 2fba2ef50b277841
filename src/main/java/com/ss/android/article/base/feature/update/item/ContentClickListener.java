/*
 * Opens the detail screen of the bound update when its text is tapped, but only while the holder
 * is in detail mode.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;
import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * The text of an update in a list: opens the update detail.
 */
public class ContentClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ContentClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UpdateItem item = holder.updateItem;
        // A tap on an unbound row or outside detail mode does nothing; the holder's wrapper and
        // source type go along with the update id.
        if (item == null || !holder.detailMode) {
            return;
        }
        UpdateDetailActivity.start(holder.activity, item.id, 0L, false, holder.updateWrapper,
                holder.sourceType, -1, false);
    }
}
