package com.ss.android.sdk.prefs;

import android.content.Context;

/**
 * Settings of the share and sign-in platforms, in the shared preferences "sdk_prefs". QQ and
 * Qzone sharing are offered only when turned on ("qq_enabled", "qzone_enabled"), since the app
 * carries no QQ client.
 */
public final class SdkPrefs {
    static final String PREFS_NAME = "sdk_prefs";

    private SdkPrefs() {
    }

    public static boolean isQqEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("qq_enabled", false);
    }

    public static boolean isQzoneEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("qzone_enabled", false);
    }
}
