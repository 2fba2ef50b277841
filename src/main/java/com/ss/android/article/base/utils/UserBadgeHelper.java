package com.ss.android.article.base.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.common.util.ViewPool;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.List;

/**
 * The badges (small icons) after a user's name: added as square image views at the end of the
 * name layout, taken from and given back to a view pool.
 */
public class UserBadgeHelper {

    /**
     * Adds one image view per badge, size pixels high (wide as the badge's ratio gives), gap
     * pixels apart.
     */
    public static void addBadges(Context context, CoverImageLoader loader, List<ImageInfo> badges, int size,
            PriorityLinearLayout layout, ViewPool<View> pool, int gap) {
        if (context == null || layout == null || badges == null) {
            return;
        }
        for (ImageInfo badge : badges) {
            if (badge == null || !badge.isValid()) {
                continue;
            }
            View recycled = pool == null ? null : pool.acquire();
            ImageView view = recycled instanceof ImageView ? (ImageView) recycled : new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int width = badge.mHeight > 0 ? size * badge.mWidth / badge.mHeight : size;
            PriorityLinearLayout.PriorityLayoutParams lp =
                    new PriorityLinearLayout.PriorityLayoutParams(width > 0 ? width : size, size);
            lp.leftMargin = gap;
            layout.addView(view, lp);
            if (loader != null) {
                loader.bindImage(view, badge, false);
            }
        }
    }

    /** Removes the badge views (every child from index keep on) and gives them to the pool. */
    public static void clearBadges(PriorityLinearLayout layout, int keep, CoverImageLoader loader,
            ViewPool<View> pool) {
        if (layout == null) {
            return;
        }
        while (layout.getChildCount() > keep) {
            View child = layout.getChildAt(layout.getChildCount() - 1);
            layout.removeViewAt(layout.getChildCount() - 1);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);
                if (pool != null) {
                    pool.release(child);
                }
            }
        }
    }
}
