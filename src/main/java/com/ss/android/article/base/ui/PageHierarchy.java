package com.ss.android.article.base.ui;

import android.view.View;

import com.ss.android.common.util.ViewUtils;

/**
 * What a picture page shows while its image loads: the progress until it arrives, then the image,
 * or the retry layout when it failed.
 */
public class PageHierarchy {

    private final PictureDetailLayout.PageHolder holder;

    public PageHierarchy(PictureDetailLayout.PictureAdapter adapter, PictureDetailLayout.PageHolder holder) {
        this.holder = holder;
    }

    public void onImageLoaded() {
        ViewUtils.setViewVisibility(holder.progressBar, View.GONE);
        holder.setLoading(true);
    }

    public void onImageFailed() {
        ViewUtils.setViewVisibility(holder.progressBar, View.GONE);
        holder.setLoading(false);
    }
}
