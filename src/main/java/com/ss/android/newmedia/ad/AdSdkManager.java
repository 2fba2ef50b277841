// Plain stand-in for the ad SDK, which can't be had here: binding it only keeps the context.
package com.ss.android.newmedia.ad;

import android.content.Context;

/**
 * The binding of the third-party ad SDK. This build has no such SDK: binding only records the
 * context until released.
 */
public final class AdSdkManager {
    private static AdSdkManager instance;
    private Context context;
    private boolean enabled;

    private AdSdkManager() {
    }

    public static synchronized AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
        }
        return instance;
    }

    public void bindSdk(Context context, boolean enabled) {
        this.context = context.getApplicationContext();
        this.enabled = enabled;
    }

    /** Lets go of the bound context. */
    public static synchronized void release() {
        if (instance != null) {
            instance.context = null;
            instance.enabled = false;
        }
    }
}
