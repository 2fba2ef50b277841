/*
 * Passes a tapped thumbnail of a repost's original update to the holder's listener, along with the
 * index of the image it shows.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;
import android.widget.ImageView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * A thumbnail of a reposted update: shows its images from that one on.
 */
public class ForwardThumbClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ForwardThumbClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The index is read from the view's tag_image_index tag; a missing or non-Integer tag
        // means image 0.
        Object index = v.getTag(R.id.tag_image_index);
        UpdateItem item = holder.updateItem;
        // Only ImageViews are passed on, because the listener receives the tapped view as an
        // ImageView.
        if (item == null || item.originUpdate == null || holder.listener == null || !(v instanceof ImageView)) {
            return;
        }
        holder.listener.onImageClicked((ImageView) v, item.originUpdate, index instanceof Integer ? (Integer) index : 0);
    }
}
