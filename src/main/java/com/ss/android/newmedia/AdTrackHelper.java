package com.ss.android.newmedia;

import android.content.Context;

import java.util.List;

/**
 * Sends the tracking urls of the feed's ads (see ErrorHelper.sendTrackUrls).
 */
public final class AdTrackHelper {
    private AdTrackHelper() {
    }

    public static void sendTrackUrls(List<String> urls, Context context) {
        ErrorHelper.sendTrackUrls(urls, context, false);
    }

    /** {@code type} 1 is a show; it is only logged with the pings. */
    public static void sendTrackUrls(List<String> urls, Context context, boolean click, int type) {
        ErrorHelper.sendTrackUrls(urls, context, click);
    }
}
