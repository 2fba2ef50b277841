package com.ss.android.sdk.app;

import android.content.Context;

/**
 * Formats the times the feed rows show ("5 minutes ago", or the date).
 */
public class ShareHelper {
    private final TimeFormatter formatter;

    public ShareHelper(Context context) {
        formatter = new TimeFormatter(context);
    }

    /** The time (ms) as a feed row shows it. */
    public String formatTime(long millis) {
        return formatter.format(millis);
    }
}
