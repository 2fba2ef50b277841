package com.ss.android.sdk.app;

/**
 * Resource lookups of the animated widgets: the day or night variant of a resource.
 */
public final class ThemeResUtils {

    private ThemeResUtils() {
    }

    public static int getThemeResId(int resId, boolean nightMode) {
        return ThemeResolver.resolve(resId, nightMode);
    }
}
