package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per category, the item at which the last refresh inserted its new items, in
 * SharedPreferences. When that item leaves the list, the next kept item takes over the marker.
 */
public class RefreshPositionManager {

    /** the marker (refresh time, ms) and the key of the item that holds it */
    public static class PositionInfo {
        public final long marker;
        public final String itemKey;

        public PositionInfo(long marker, String itemKey) {
            this.marker = marker;
            this.itemKey = itemKey;
        }
    }

    private final SharedPreferences prefs;

    public RefreshPositionManager(Context context) {
        prefs = context.getSharedPreferences("feed_refresh_position", Context.MODE_PRIVATE);
    }

    /** the position of the category, or null */
    public PositionInfo getInfo(String category) {
        if (category == null) {
            return null;
        }
        String key = prefs.getString(category + "_key", null);
        if (key == null) {
            return null;
        }
        return new PositionInfo(prefs.getLong(category + "_marker", 0L), key);
    }

    public void update(String category, long marker, String itemKey) {
        if (category != null && itemKey != null) {
            prefs.edit().putString(category + "_key", itemKey).putLong(category + "_marker", marker).apply();
        }
    }

    public void clear(String category) {
        if (category != null) {
            prefs.edit().remove(category + "_key").remove(category + "_marker").apply();
        }
    }
}
