package com.ss.android.article.base.feature.app;

import com.ss.android.article.base.feature.article.Article;

/**
 * Helpers of articles for the detail page.
 */
public class ArticleHelper {

    public static boolean isVideoArticle(Article article) {
        return FeedItemUtils.isVideoArticle(article);
    }
}
