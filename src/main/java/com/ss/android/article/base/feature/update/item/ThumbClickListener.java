/*
 * Passes a tapped thumbnail of the bound update to the holder's listener, along with the index of
 * its image.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;
import android.widget.ImageView;

import com.ss.android.article.base.R;

/**
 * A thumbnail of an update: shows the images from that one on.
 */
public class ThumbClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public ThumbClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A missing or non-Integer tag_image_index tag counts as index 0; views other than
        // ImageViews are ignored.
        Object index = v.getTag(R.id.tag_image_index);
        if (holder.updateItem == null || holder.listener == null || !(v instanceof ImageView)) {
            return;
        }
        holder.listener.onImageClicked((ImageView) v, holder.updateItem, index instanceof Integer ? (Integer) index : 0);
    }
}
