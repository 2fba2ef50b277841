package com.ss.android.article.base.feature.app;

import com.ss.android.article.base.feature.article.Article;

/**
 * Tells the kinds of articles apart for the feed's cards.
 */
public class ArticleTypeChecker {

    public static boolean isVideoArticle(Article article) {
        return FeedItemUtils.isVideoArticle(article);
    }
}
