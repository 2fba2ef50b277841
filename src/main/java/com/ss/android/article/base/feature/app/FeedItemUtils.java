package com.ss.android.article.base.feature.app;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the feed's rows.
 */
public class FeedItemUtils {

    /** Whether the article plays a video in the app. */
    public static boolean isVideoArticle(Article article) {
        return article != null && article.hasVideo();
    }

    /**
     * Merges a new page into the current rows: the new rows first, then the current rows that the
     * new page does not hold again (same item key). With keepLocal the current copy of a row that
     * comes again is kept (its local state) in the place of the new one.
     */
    public static List<FeedItem> mergeItems(List<FeedItem> current, List<FeedItem> fresh, boolean keepLocal) {
        List<FeedItem> result = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        java.util.Map<String, FeedItem> currentByKey = new java.util.HashMap<>();
        if (current != null) {
            for (FeedItem item : current) {
                String key = item.getItemKey();
                if (key != null) {
                    currentByKey.put(key, item);
                }
            }
        }
        if (fresh != null) {
            for (FeedItem item : fresh) {
                String key = item.getItemKey();
                if (key != null && !keys.add(key)) {
                    continue;
                }
                FeedItem old = key == null ? null : currentByKey.get(key);
                result.add(keepLocal && old != null ? old : item);
            }
        }
        if (current != null) {
            for (FeedItem item : current) {
                String key = item.getItemKey();
                if (key == null || keys.add(key)) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
