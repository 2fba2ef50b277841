package com.ss.android.theme;

/**
 * The app's current theme; {@link #refresh()} takes over the night mode set last.
 */
public class ThemeManager {

    private static final ThemeManager sInstance = new ThemeManager();

    private boolean nightMode;

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public void refresh() {
        nightMode = NightModeManager.isNightMode();
    }
}
