package com.ss.android.common.track;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.applog.AppLog;

/**
 * Logs app starts and the activities that come to the front.
 */
public class ActivityTracker {

    private static ActivityTracker sInstance;

    private final Context context;

    private ActivityTracker(Context context) {
        this.context = context;
    }

    public static synchronized ActivityTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ActivityTracker(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Logs a start of the app, from an activity or in the background. */
    public void onAppStart(boolean fromActivity) {
        AppLog.onEvent(context, "app", "app_start", fromActivity ? "activity" : "background", 0L, 0L, null);
    }

    /** Logs that the activity came to the front. */
    public static void onActivityResumed(Activity activity) {
        if (activity != null) {
            AppLog.onEvent(activity, "app", "activity_resume", activity.getClass().getName(), 0L, 0L, null);
        }
    }
}
