/*
 * Gives the feed's tip bar the tip background color that ThemeResolver picks for day or night
 * mode; a null view is ignored.
 */
package com.ss.android.theme;

import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * Themes the tip bar of the feed.
 */
public final class ThemeViewHelper {

    private ThemeViewHelper() {
    }

    public static void applyBackground(View view, boolean nightMode) {
        if (view != null) {
            view.setBackgroundResource(ThemeResolver.resolve(R.color.common_tip_bg, nightMode));
        }
    }
}
