package com.ss.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Follows the network state while started: a receiver of connectivity changes keeps the
 * current network type, so the checks are cheap. When not started, each check asks the system.
 */
public class NetworkMonitor extends NetworkStatusMonitor {

    private volatile NetworkUtils.NetworkType type;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                type = NetworkUtils.getNetworkType(context);
            }
        }
    };

    public NetworkMonitor(Context context) {
        super(context);
        type = NetworkUtils.getNetworkType(this.context);
    }

    /** Starts following the network state. */
    public void start() {
        if (!registered) {
            try {
                context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                registered = true;
            } catch (Exception e) {
                Logger.w("NetworkMonitor", "register failed: " + e);
            }
        }
        type = NetworkUtils.getNetworkType(context);
    }

    /** Stops following the network state. */
    public void stop() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                // already unregistered
            }
            registered = false;
        }
    }

    public void resume() {
        start();
    }

    public void onResume() {
        start();
    }

    public void release() {
        stop();
    }

    public void onDestroy() {
        stop();
    }

    @Override
    public NetworkUtils.NetworkType getNetworkType() {
        return registered ? type : NetworkUtils.getNetworkType(context);
    }

    public boolean isNetworkOn() {
        return getNetworkType() != NetworkUtils.NetworkType.NONE;
    }

    public boolean isNetworkAvailable() {
        return isNetworkOn();
    }

    public boolean isWifi() {
        return isWifiOn();
    }
}
