package com.ss.android.newmedia.app;

/**
 * Switches of web view work-arounds, set from the server settings (-1: not set, 0: off, 1: on).
 */
public final class WebViewTweaks {
    private static volatile int sPrimary = -1;
    private static volatile int sDeviceMotion = -1;
    private static volatile int sDrawingCache = -1;

    private WebViewTweaks() {
    }

    public static void setPrimaryTweak(int value) {
        sPrimary = value;
    }

    public static void setDeviceMotionTweak(int value) {
        sDeviceMotion = value;
    }

    public static void setDrawingCacheTweak(int value) {
        sDrawingCache = value;
    }
}
