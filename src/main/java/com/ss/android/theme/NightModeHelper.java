package com.ss.android.theme;

import android.app.Activity;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * Applies day or night backgrounds to a screen or a part of it.
 */
public final class NightModeHelper {

    private NightModeHelper() {
    }

    public static void apply(Activity activity, boolean nightMode) {
        NightModeManager.applyNightMode(activity, nightMode);
    }

    /** Gives the view the item background of the mode. */
    public static void applyNightMode(View view, boolean nightMode) {
        if (view != null) {
            view.setBackgroundResource(ThemeResolver.resolve(R.color.common_item_bg, nightMode));
        }
    }
}
