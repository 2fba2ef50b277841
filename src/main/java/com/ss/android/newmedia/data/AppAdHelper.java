/*
 * Both entry points share one pattern: log a "click" when asked to, try the app route first, then
 * fall back. Every outcome is logged through log() under the caller's tag. The downloader and the
 * url helpers are reached through their singletons and static calls, so no state is kept between
 * clicks.
 */
package com.ss.android.newmedia.data;

import android.content.Context;
import android.content.Intent;

import com.ss.android.common.event.EventLogger;
import com.ss.android.download.DownloadManager;
import com.ss.android.newmedia.ErrorHelper;

import org.json.JSONObject;

/**
 * Handles the click on an ad: an app ad launches the app when it is installed, else starts the
 * download of its apk; a page ad opens its app url, else its web page.
 */
public final class AppAdHelper {
    private AppAdHelper() {
    }

    public static void handleDownloadAd(Context context, String downloadUrl, String appName,
                                        String packageName, String openUrl, long adId, String source,
                                        boolean showConfirm, boolean logClick, String eventTag,
                                        String label, String confirmLabel, String confirmSource,
                                        String extraLabel, String extraParam, boolean fromDetail,
                                        String logExtra) {
        if (context == null) {
            return;
        }
        if (logClick) {
            log(context, eventTag, "click", adId, logExtra);
        }
        // The launch intent is looked up only for a non-empty package name, and the package
        // manager gives null when no such app is installed. A null here means "not installed" and
        // leads to the download branch.
        Intent launch = packageName != null && packageName.length() > 0
                ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (launch != null) {
            // The ad's own open url is tried first, and the app is launched at its main screen
            // only when that url does not open.
            if (!ErrorHelper.openSchema(context, openUrl)) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // "open" is logged whichever of the two routes opened the app. The return keeps an
            // installed app from also being downloaded.
            log(context, eventTag, "open", adId, logExtra);
            return;
        }
        // A download starts only for an http(s) url. Any other url leaves the click with no effect
        // beyond its log.
        if (ErrorHelper.isHttpUrl(downloadUrl)) {
            DownloadManager.getInstance(context).enqueue(downloadUrl, appName);
            log(context, eventTag, "download", adId, logExtra);
        }
    }

    public static void handleOpenAd(Context context, String openUrl, String webUrl, long adId,
                                    String webTitle, boolean logClick, boolean allowWeb,
                                    String eventTag, String label, String logExtra) {
        if (context == null) {
            return;
        }
        if (logClick) {
            log(context, eventTag, "click", adId, logExtra);
        }
        if (ErrorHelper.openSchema(context, LinkResolver.resolve(openUrl))) {
            log(context, eventTag, "open_url_app", adId, logExtra);
            return;
        }
        // The web page is a fallback only when the caller allows it. With allowWeb false, a failed
        // app url ends the click with nothing opened.
        if (allowWeb && ErrorHelper.isHttpUrl(webUrl)) {
            ErrorHelper.openUrl(context, webUrl);
            log(context, eventTag, "open_url_h5", adId, logExtra);
        }
    }

    private static void log(Context context, String tag, String label, long adId, String logExtra) {
        JSONObject extra = new JSONObject();
        try {
            // The extra object carries "log_extra" only when one was given; otherwise an empty
            // object is sent.
            if (logExtra != null) {
                extra.put("log_extra", logExtra);
            }
        } catch (Exception ignored) {
            // no extra
        }
        // A null tag is logged as "embeded_ad", with the ad id as the value and 0 as the extra
        // value.
        EventLogger.onEvent(context, tag != null ? tag : "embeded_ad", label, adId, 0L, extra);
    }
}
