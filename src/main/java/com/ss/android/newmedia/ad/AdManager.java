// Plain stand-in for the ad SDK, which can't be had here: starting it only marks it started.
package com.ss.android.newmedia.ad;

import android.content.Context;

import com.ss.android.common.util.Logger;

/**
 * Starts the app's ad support once per process. No ad SDK is bundled, so starting it only
 * marks it started.
 */
public final class AdManager {
    private static boolean sInited;
    private static boolean sSdkInited;

    private AdManager() {
    }

    public static synchronized void init() {
        sInited = true;
    }

    public static synchronized void initSdk(Context context) {
        if (!sInited) {
            init();
        }
        if (!sSdkInited && context != null) {
            sSdkInited = true;
            Logger.d("AdManager", "ad sdk started");
        }
    }
}
