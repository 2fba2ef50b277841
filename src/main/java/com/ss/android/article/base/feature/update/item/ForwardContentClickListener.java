/*
 * Opens the detail screen of the original update quoted inside a repost, not the repost itself.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.feature.update.model.UpdateWrapper;

/**
 * The reposted update inside a repost: opens that update.
 */
public class ForwardContentClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ForwardContentClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UpdateItem item = holder.updateItem;
        // Deleted originals are not opened. The original is wrapped in a new UpdateWrapper, while
        // the source type still comes from the holder's row.
        if (item == null || item.originUpdate == null || item.originUpdate.deleted) {
            return;
        }
        UpdateItem origin = item.originUpdate;
        UpdateDetailActivity.start(holder.activity, origin.id, 0L, false, new UpdateWrapper<UpdateItem>(origin),
                holder.sourceType, -1, false);
    }
}
