/*
 * Records when the app's use session began and reports that start to the app log once. The start
 * time and sent flag are static, so the first resumed screen sets them, and trySendSession on the
 * single shared instance sends one launch event carrying that time.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.applog.AppLog;

/**
 * The app's use session: it starts with the first resumed screen; trySendSession logs its start
 * once to the app log.
 */
final class SessionHelper {
    private static SessionHelper sInstance;
    private static long sSessionStart;
    private static boolean sSent;

    private final Context context;

    private SessionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized SessionHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SessionHelper(context);
        }
        return sInstance;
    }

    static synchronized void onActivityResumed(Activity activity) {
        if (sSessionStart == 0L) {
            sSessionStart = System.currentTimeMillis();
            sSent = false;
        }
    }

    synchronized void trySendSession() {
        // Returns early until some screen has resumed, and after the first send.
        if (sSessionStart == 0L || sSent) {
            return;
        }
        sSent = true;
        AppLog.onEvent(context, "session", "launch", null, sSessionStart, 0L, null);
    }
}
