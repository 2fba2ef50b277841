package com.ss.android.newmedia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.ss.android.common.event.EventLogger;
import com.ss.android.download.DownloadManager;

import org.json.JSONObject;

/** Downloads started from a web page. */
public final class DownloadUtils {
    private DownloadUtils() {
    }

    /**
     * A download the app does not make itself (a page outside the white list): logged, and the
     * url (params.ext_json.url) handed to the browser.
     */
    public static void handleBrowserDownload(Context context, JSONObject params) {
        JSONObject ext = params != null ? params.optJSONObject("ext_json") : null;
        String url = ext != null ? ext.optString("url", null) : null;
        EventLogger.onEvent(context, "download", params != null ? params.optString("label", "browser") : "browser",
                0L, 0L, ext);
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser: nothing more to do
        }
    }

    /**
     * Downloads the url with the app's own download manager (ss_downloads.db); the id of the
     * download goes to outId[0]. The start is logged with params.
     */
    public static void startDownload(Context context, BaseAppData appData, String url, String userAgent,
            String contentDisposition, String mimeType, long contentLength, JSONObject params, long[] outId) {
        if (url == null) {
            return;
        }
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        long id = DownloadManager.getInstance(context).enqueue(url, fileName);
        if (outId != null && outId.length > 0) {
            outId[0] = id;
        }
        JSONObject ext = params != null ? params.optJSONObject("ext_json") : null;
        EventLogger.onEvent(context, "download", "start", id, contentLength, ext);
    }
}
