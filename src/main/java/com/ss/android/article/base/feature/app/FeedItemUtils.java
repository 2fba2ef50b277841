package com.ss.android.article.base.feature.app;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.newmedia.ListMerger;

import java.util.List;

/**
 * Helpers of the feed's rows.
 */
public class FeedItemUtils {

    /** Whether the article plays a video in the app. */
    public static boolean isVideoArticle(Article article) {
        return article != null && article.hasVideo();
    }

    /**
     * Merges a new page into the current rows by {@link ListMerger}: returns the rows of the page
     * to add. Without keepLocal the page is returned whole and the current rows that it holds again
     * (same item key) leave current; with keepLocal the current rows stay and the page's rows that
     * are already shown are left out.
     */
    public static List<FeedItem> mergeItems(List<FeedItem> current, List<FeedItem> fresh, boolean keepLocal) {
        return ListMerger.mergeListsWithOptions(current, fresh, keepLocal, true);
    }
}
