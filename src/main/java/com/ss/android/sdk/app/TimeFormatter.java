package com.ss.android.sdk.app;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats the time of an update or comment for its row: relative ("5 minutes ago") within a
 * week, the date after that.
 */
public class TimeFormatter {
    private final Context context;

    public TimeFormatter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The time (ms) as shown in a row. */
    public String format(long millis) {
        long now = System.currentTimeMillis();
        if (now - millis < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(Math.min(millis, now), now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
    }
}
