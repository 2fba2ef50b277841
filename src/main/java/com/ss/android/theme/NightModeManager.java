package com.ss.android.theme;

import android.app.Activity;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * Holds whether the app is in night mode and applies the mode to a screen's window.
 */
public final class NightModeManager {

    private static volatile boolean sNightMode;

    private NightModeManager() {
    }

    public static boolean isNightMode() {
        return sNightMode;
    }

    public static void setNightMode(boolean nightMode) {
        sNightMode = nightMode;
    }

    /** Sets the mode and applies it to the activity. */
    public static void setNightMode(Activity activity, boolean nightMode) {
        setNightMode(nightMode);
        applyNightMode(activity, nightMode);
    }

    /** Sets the mode and gives the activity's window the page background of the mode. */
    public static void applyNightMode(Activity activity, boolean nightMode) {
        setNightMode(nightMode);
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setBackgroundDrawableResource(
                    ThemeResolver.resolve(R.color.common_page_bg, nightMode));
        }
    }
}
