/*
 * Forwards to UserBadgeHelper unchanged. bindBadges appends one image view per valid badge to the
 * name layout, taking views from the pool when it can. recycleBadges takes the badge views off
 * again and hands image views back to the pool.
 */
package com.ss.android.article.base.utils;

import android.content.Context;
import android.view.View;

import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.common.util.ViewPool;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.List;

/**
 * The badges after the name of a comment's author, as {@link UserBadgeHelper} shows them.
 */
public class AuthorBadgeHelper {

    public static void bindBadges(Context context, CoverImageLoader loader, List<ImageInfo> badges, int size,
            PriorityLinearLayout layout, ViewPool<View> pool, int gap) {
        UserBadgeHelper.addBadges(context, loader, badges, size, layout, pool, gap);
    }

    /**
     * keep is the number of leading children that stay. Every later child is removed from the end,
     * so old badges are to be cleared this way before new ones are bound.
     */
    public static void recycleBadges(PriorityLinearLayout layout, int keep, CoverImageLoader loader,
            ViewPool<View> pool) {
        UserBadgeHelper.clearBadges(layout, keep, loader, pool);
    }
}
