package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.article.base.feature.category.download.CategoryManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-page state that outlives a feed page: whether the server asked to show the PGC header of a
 * page (kept in SharedPreferences), and the city those headers are for.
 */
public class FeedPrefetcher {

    private static FeedPrefetcher instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, Boolean> showFlags = new HashMap<String, Boolean>();
    private String city;
    private boolean synced;

    private FeedPrefetcher(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("feed_prefetch", Context.MODE_PRIVATE);
        refreshCache();
    }

    public static synchronized FeedPrefetcher getInstance(Context context) {
        if (instance == null) {
            instance = new FeedPrefetcher(context);
        }
        return instance;
    }

    /** reads the stored flags again */
    public synchronized void refreshCache() {
        showFlags.clear();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                showFlags.put(entry.getKey(), (Boolean) entry.getValue());
            }
        }
        city = prefs.getString("city", null);
    }

    public synchronized boolean getShowFlag(String key) {
        Boolean flag = showFlags.get(key);
        return flag != null && flag;
    }

    public synchronized void putShowFlag(String key, boolean show) {
        showFlags.put(key, show);
        prefs.edit().putBoolean(key, show).apply();
    }

    public synchronized String getCity() {
        return city;
    }

    public synchronized boolean isSynced() {
        return synced;
    }

    /** takes the user's local city from the category manager */
    public synchronized void sync() {
        String localCity = CategoryManager.getInstance(context).getLocalCityName();
        if (localCity != null && localCity.length() > 0) {
            city = localCity;
            prefs.edit().putString("city", city).apply();
        }
        synced = true;
    }
}
