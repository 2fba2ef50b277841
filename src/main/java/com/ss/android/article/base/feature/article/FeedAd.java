package com.ss.android.article.base.feature.article;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ss.android.common.event.EventLogger;

import org.json.JSONObject;

import java.util.List;

/**
 * An ad of the feed: what it shows (title, image, label, source), where it leads (web page, app
 * url, app download) and what it reports (log extra, track urls).
 */
public class FeedAd {

    /** sourceType of an ad served by the Taobao SDK. */
    public static final int TYPE_TAOBAO = 3;

    public static final int DISPLAY_TYPE_TEXT = 0;
    public static final int DISPLAY_TYPE_SMALL_IMAGE = 1;
    public static final int DISPLAY_TYPE_LARGE_IMAGE = 2;

    /** type of an ad that opens an app or installs it. */
    public static final int TYPE_APP = 1;

    public long id;
    public int type;
    public int sourceType;
    public int displayType;
    public String promoter;
    public String logExtra;
    public long behotTime;
    public String title;
    public String displayTitle;
    public String label;
    public String source;
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public String webUrl;
    public String webTitle;
    public String openUrl;
    public String appName;
    public String packageName;
    public String downloadUrl;
    public String taobaoData;
    public String taobaoExtra;
    public List<String> trackUrls;

    /** An ad needs an id and somewhere to lead. */
    public boolean isValid() {
        return id > 0L && (notEmpty(webUrl) || notEmpty(openUrl) || notEmpty(downloadUrl));
    }

    /** Valid, and an app ad also has an app to open or a package to download. */
    public boolean isValid(Context context) {
        if (!isValid()) {
            return false;
        }
        return !isAppAd() || canOpen(context) || notEmpty(downloadUrl);
    }

    public boolean isAppAd() {
        return type == TYPE_APP || notEmpty(packageName);
    }

    /** Whether the app url of the ad resolves to an installed activity. */
    public boolean canOpen(Context context) {
        if (context == null || !notEmpty(openUrl)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        PackageManager pm = context.getPackageManager();
        return pm != null && !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    /** Logs an event of the ad (label "show", "click"...) with its log extra. */
    public void sendEvent(Context context, String label) {
        JSONObject extra = null;
        if (notEmpty(logExtra)) {
            try {
                extra = new JSONObject().put("log_extra", logExtra);
            } catch (Exception e) {
                extra = null;
            }
        }
        EventLogger.onEvent(context, "embeded_ad", label, id, 0L, extra);
    }

    static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
