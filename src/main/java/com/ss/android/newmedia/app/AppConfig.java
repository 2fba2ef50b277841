package com.ss.android.newmedia.app;

/**
 * Process-wide switches of the app set from its settings.
 */
public class AppConfig {
    private static volatile boolean sFixImmMemoryLeak;

    /** Whether screens release the input method's hold on their views when they close. */
    public static void setFixImmMemoryLeak(boolean fix) {
        sFixImmMemoryLeak = fix;
    }
}
