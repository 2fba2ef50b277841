package com.ss.android.article.base.utils;

import android.net.Uri;

/**
 * Adds the app's parameters to the URLs of its web pages.
 */
public class UrlUtils {

    /** Adds the day or night mode of the app ("day" or "night" as "mode"). */
    public static String addNightModeParam(String url, boolean nightMode) {
        return appendParam(url, "mode", nightMode ? "night" : "day");
    }

    /** Adds the app's server switches (JSON) as the "settings" parameter. */
    public static String buildUrl(String url, String settingsJson) {
        if (settingsJson == null || settingsJson.length() == 0) {
            return url;
        }
        return appendParam(url, "settings", settingsJson);
    }

    private static String appendParam(String url, String name, String value) {
        if (url == null) {
            return null;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + Uri.encode(value);
    }
}
