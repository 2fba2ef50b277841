package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.common.util.ViewUtils;

/**
 * Shows the "view all" button of an update while its text is cut short.
 */
public class EllipsisStatusChangeListener implements EllipsisTextView.EllipsisChangeListener {
    private final UpdateItemViewHolder holder;

    public EllipsisStatusChangeListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onEllipsisStatusChanged(boolean ellipsized) {
        ViewUtils.setViewVisibility(holder.viewAllButton, ellipsized ? View.VISIBLE : View.GONE);
    }
}
