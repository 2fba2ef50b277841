package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.article.base.feature.article.FeedItem;

/**
 * Receives the results of feed queries, on the main thread.
 */
public interface ArticleQueryListener {

    /** a local-first query found nothing locally and goes on to the network */
    void onQueryReturned(ArticleQueryObj queryObj);

    void onArticleListReceived(boolean success, ArticleQueryObj queryObj);

    /** a refresh brought a new first item */
    void onHeadlineChanged(FeedItem currentHeadline);
}
