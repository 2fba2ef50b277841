/*
 * Reads a pull header ad for a category from the "pull_ad" preferences file, where each category
 * key holds one ad as a JSON string. getAd parses that string with PullAd.fromJson and returns the
 * ad only if isShowing accepts the current time in seconds. This class only reads the file.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.newmedia.data.ImageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ads shown in the pull-to-refresh header, one per category, kept as JSON in
 * SharedPreferences. An ad is given only inside its display window.
 */
public class PullAdManager {

    /** one pull header ad */
    public static class PullAd {
        public long id;
        public String title;
        public String openUrl;
        public String logExtra;
        public ImageInfo image;
        public long startTime;
        public long endTime;

        /**
         * Missing keys fall back to 0 and "", so an entry without an id becomes an ad with id 0,
         * which isShowing rejects; a missing image gives null.
         */
        static PullAd fromJson(JSONObject json) {
            PullAd ad = new PullAd();
            ad.id = json.optLong("id");
            ad.title = json.optString("title");
            ad.openUrl = json.optString("open_url");
            ad.logExtra = json.optString("log_extra");
            JSONObject image = json.optJSONObject("image");
            ad.image = image != null ? ImageInfo.fromJson(image, true) : null;
            ad.startTime = json.optLong("start_time");
            ad.endTime = json.optLong("end_time");
            return ad;
        }

        /**
         * Times are in seconds, and 0 or less means no bound. The window includes its start and
         * excludes its end: with start 100 and end 200, 100 and 199 show but 200 does not. An id
         * of 0 or less never shows.
         */
        boolean isShowing(long nowSeconds) {
            return id > 0L && (startTime <= 0L || startTime <= nowSeconds) && (endTime <= 0L || nowSeconds < endTime);
        }
    }

    private static PullAdManager instance;

    private final SharedPreferences prefs;

    private PullAdManager(Context context) {
        // The application context is used so the singleton does not hold an activity.
        prefs = context.getApplicationContext().getSharedPreferences("pull_ad", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two first callers on different threads cannot make two instances; later
     * calls ignore their context.
     */
    public static synchronized PullAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new PullAdManager(context);
        }
        return instance;
    }

    /** the ad of the category that is showing now, or null */
    public PullAd getAd(String category) {
        String json = category != null ? prefs.getString(category, null) : null;
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            PullAd ad = PullAd.fromJson(new JSONObject(json));
            // Milliseconds are divided down to seconds to match the ad's times.
            return ad.isShowing(System.currentTimeMillis() / 1000L) ? ad : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
