/*
 * Keeps a running per-category total of items received from network queries in one process-wide
 * instance, and logs each new batch when debug logging is on.
 */
package com.ss.android.article.base.feature.feed.card;

import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the items each category received from the network, for the debug log.
 */
public class ArticleQueryTracker {

    private static final ArticleQueryTracker INSTANCE = new ArticleQueryTracker();

    private final Map<String, Integer> receivedCounts = new HashMap<String, Integer>();

    public static ArticleQueryTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onQueryDone(ArticleQueryObj queryObj) {
        // Locally loaded results and results without data are skipped, so only network items
        // count.
        if (queryObj == null || queryObj.fromLocal || queryObj.data == null) {
            return;
        }
        Integer old = receivedCounts.get(queryObj.category);
        // For example, a category with 10 received and a batch of 5 becomes 15.
        int total = (old != null ? old : 0) + queryObj.data.size();
        receivedCounts.put(queryObj.category, total);
        if (Logger.debug()) {
            Logger.d("ArticleQueryTracker", queryObj.category + ": " + queryObj.data.size() + " new, " + total
                    + " received");
        }
    }
}
