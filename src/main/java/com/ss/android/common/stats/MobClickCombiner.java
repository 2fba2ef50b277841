package com.ss.android.common.stats;

import android.content.Context;

import com.ss.android.common.event.EventLogger;

import org.json.JSONObject;

/**
 * Logs an event both ways the app counts events; here both go to the app's event log.
 */
public final class MobClickCombiner {

    private MobClickCombiner() {
    }

    public static void onEvent(Context context, String tag, String label) {
        EventLogger.onEvent(context, tag, label);
    }

    public static void onEvent(Context context, String tag, String label, long value, long extValue) {
        EventLogger.onEvent(context, tag, label, value, extValue);
    }

    public static void onEvent(Context context, String tag, String label, long value, long extValue,
                               JSONObject extJson) {
        EventLogger.onEvent(context, tag, label, value, extValue, extJson);
    }
}
