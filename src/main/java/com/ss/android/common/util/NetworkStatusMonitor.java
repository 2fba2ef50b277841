package com.ss.android.common.util;

import android.content.Context;

/**
 * Answers what network the device is on.
 */
public class NetworkStatusMonitor {

    protected final Context context;

    public NetworkStatusMonitor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public NetworkUtils.NetworkType getNetworkType() {
        return NetworkUtils.getNetworkType(context);
    }

    public boolean isWifiOn() {
        return getNetworkType() == NetworkUtils.NetworkType.WIFI;
    }
}
