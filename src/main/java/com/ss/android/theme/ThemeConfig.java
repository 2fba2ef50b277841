package com.ss.android.theme;

/**
 * Reads the app's theme settings.
 */
public final class ThemeConfig {

    private ThemeConfig() {
    }

    public static boolean isNightMode() {
        return NightModeManager.isNightMode();
    }

    /** True while the night theme is switched on (and so kept on until switched off). */
    public static boolean isNightModeLocked() {
        return NightModeManager.isNightMode();
    }
}
