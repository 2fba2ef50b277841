package com.ss.android.common.event;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/**
 * Logs the app's user events (tag + label, with optional values and extra JSON) into
 * {@link AppLog}, in the "umeng" category. An instance logs under one fixed tag.
 */
public final class EventLogger {

    private final String tag;

    public EventLogger(String tag) {
        this.tag = tag;
    }

    /** Logs label under this logger's tag. */
    public void logEvent(Context context, String label) {
        onEvent(context, tag, label);
    }

    /** Sets up the log for the app. */
    public static void init(int appId, Context context, String channel, boolean debug) {
        AppLog.init(context);
    }

    public static void onEvent(Context context, String tag, String label) {
        onEvent(context, tag, label, 0L, 0L, null);
    }

    public static void onEvent(Context context, String tag, String label, long value, long extValue) {
        onEvent(context, tag, label, value, extValue, null);
    }

    public static void onEvent(Context context, String tag, String label, long value, long extValue,
                               JSONObject extJson) {
        AppLog.onEvent(context, "umeng", tag, label, value, extValue, extJson);
    }

    public static void onEventWithExtra(Context context, String tag, String label, long value, long extValue,
                                        JSONObject extJson) {
        onEvent(context, tag, label, value, extValue, extJson);
    }

    public static void logEventWithExtra(Context context, String tag, String label, long value, long extValue,
                                         JSONObject extJson) {
        onEvent(context, tag, label, value, extValue, extJson);
    }

    public static void logEvent(Context context, String tag, String label) {
        onEvent(context, tag, label);
    }

    /** Logs that the activity came to the front. */
    public static void onResume(Activity activity) {
        onEvent(activity, "page", "resume_" + activity.getClass().getSimpleName());
    }

    /** Logs that the activity left the front. */
    public static void onPause(Activity activity) {
        onEvent(activity, "page", "pause_" + activity.getClass().getSimpleName());
    }
}
