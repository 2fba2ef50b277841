package com.ss.android.ui;

import android.content.Context;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * The background color of list entries, by day or night.
 */
public final class ItemBackground {

    private ItemBackground() {
    }

    /** The entry background color (a color value) of the mode. */
    public static int getBackground(Context context, boolean nightMode) {
        return context.getResources().getColor(ThemeResolver.resolve(R.color.common_item_bg, nightMode));
    }

    public static void setBackground(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
