package com.ss.android.article.base.utils.debug;

/**
 * Debug switches: debug from the system property "newsapp.debug"; the monitor switch starts from
 * "newsapp.monitor" and the settings screen turns it on and off.
 */
public class DebugHelper {

    private static volatile boolean monitorEnabled = Boolean.getBoolean("newsapp.monitor");

    public static boolean isDebugEnabled() {
        return Boolean.getBoolean("newsapp.debug");
    }

    public static boolean isMonitorEnabled() {
        return monitorEnabled;
    }

    public static void setMonitorEnabled(boolean enabled) {
        monitorEnabled = enabled;
    }
}
