package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.common.AppInfo;

/**
 * Sets up the app's event log once.
 */
public class AppLogManager {

    private static AppLogManager sInstance;

    private final Context context;
    private boolean initialized;

    private AppLogManager(Context context) {
        this.context = context;
    }

    public static synchronized AppLogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLogManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Reads or makes the ids of this install; see {@link AppLog#init}. */
    public synchronized void initialize() {
        if (!initialized) {
            AppLog.init(context);
            initialized = true;
        }
    }

    /** Records the app's version and channel in the log. */
    public synchronized void setAppInfo(AppInfo info) {
        if (info != null) {
            AppLog.onEvent(context, "app", "app_info", info.getVersion() + "_" + info.getChannel(),
                    info.getVersionCode(), AppInfo.getAppId(), null);
        }
    }
}
