package com.ss.android.newmedia.data;

import android.app.Activity;
import android.content.Context;

import com.ss.android.newmedia.ErrorHelper;

import java.util.List;

/**
 * A tip shown over the feed for some seconds: its text (or a countdown format with "%s"),
 * where a tap leads, and the urls pinged when it shows.
 */
public class TipItem {
    public long id;
    public String text;
    public String countFormat;
    public int duration;
    public String openUrl;
    public String webUrl;
    public List<String> showTrackUrl;

    /** Opens the tip's web page; false when it has none. */
    public boolean openWeb(Activity activity) {
        if (activity == null || !ErrorHelper.isHttpUrl(webUrl)) {
            return false;
        }
        ErrorHelper.openUrl(activity, webUrl);
        return true;
    }

    /** Opens an ad's page: its app url, else its web page (see AppAdHelper.handleOpenAd). */
    public static void openAd(Context context, String openUrl, String webUrl, long adId, String webTitle,
                              boolean logClick, boolean allowWeb, String eventTag, String label,
                              String logExtra) {
        AppAdHelper.handleOpenAd(context, openUrl, webUrl, adId, webTitle, logClick, allowWeb,
                eventTag, label, logExtra);
    }
}
