package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per category, the first item the user saw after the last refresh and when, so the
 * feed can show a "read up to here" row. Kept in SharedPreferences.
 */
public class ReadPositionManager {

    /** the item key and the time (ms) of a read position */
    public static class ReadPosition {
        public final String key;
        public final long time;

        public ReadPosition(String key, long time) {
            this.key = key;
            this.time = time;
        }
    }

    private final SharedPreferences prefs;

    public ReadPositionManager(Context context) {
        prefs = context.getSharedPreferences("feed_read_position", Context.MODE_PRIVATE);
    }

    /** the saved position of the category, or null */
    public ReadPosition get(String category) {
        if (category == null) {
            return null;
        }
        String key = prefs.getString(category + "_key", null);
        if (key == null || key.length() == 0) {
            return null;
        }
        return new ReadPosition(key, prefs.getLong(category + "_time", 0L));
    }

    public void save(String category, long time, String key) {
        if (category == null) {
            return;
        }
        prefs.edit().putString(category + "_key", key).putLong(category + "_time", time).apply();
    }
}
