/*
 * Stores disliked card ids as strings in a per-category string set in a private preferences file.
 * Access goes through a lazily created singleton bound to the application context. onDislike adds
 * an id and isDisliked checks one, both under the instance lock.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.article.base.app.ArticleApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the feed cards the user disliked, per category, in SharedPreferences, so the feed
 * leaves them out when they come again.
 */
public class CellDislikeManager {

    private static CellDislikeManager instance;

    private final SharedPreferences prefs;

    private CellDislikeManager(Context context) {
        prefs = context.getSharedPreferences("feed_cell_dislike", Context.MODE_PRIVATE);
    }

    public static synchronized CellDislikeManager getInstance() {
        if (instance == null) {
            instance = new CellDislikeManager(ArticleApplication.getInst());
        }
        return instance;
    }

    public synchronized void onDislike(long feedId, String category) {
        if (feedId <= 0L) {
            return;
        }
        // The stored set is copied before adding, because the set getStringSet returns must not be
        // modified in place.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(key(category), new HashSet<String>()));
        ids.add(String.valueOf(feedId));
        prefs.edit().putStringSet(key(category), ids).apply();
    }

    public synchronized boolean isDisliked(long feedId, String category) {
        return feedId > 0L && prefs.getStringSet(key(category), new HashSet<String>()).contains(String.valueOf(feedId));
    }

    private static String key(String category) {
        // A null or an empty category maps to one shared bucket.
        return category == null || category.length() == 0 ? "__all__" : category;
    }
}
