package com.ss.android.theme;

import android.view.View;

/**
 * Applies the night background to a feed row.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static void applyNightBackground(View view, boolean nightMode) {
        NightModeHelper.applyNightMode(view, nightMode);
    }
}
