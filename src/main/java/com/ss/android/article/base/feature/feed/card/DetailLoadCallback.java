package com.ss.android.article.base.feature.feed.card;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleDetail;
import com.ss.android.common.task.AsyncLoader;

/**
 * Preloads article contents for the feed: loads off the main thread (database, then the news
 * API) and hands each result to the adapter's cache.
 */
class DetailLoadCallback implements AsyncLoader.LoaderProxy<String, Article, Void, Void, ArticleDetail> {

    private final ArticleListAdapter adapter;

    DetailLoadCallback(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public ArticleDetail doInBackground(String key, Article article, Void extra, Void extra2) {
        return ArticleListAdapter.loadArticleDetail(article);
    }

    @Override
    public void onLoaded(String key, Article article, Void extra, Void extra2, ArticleDetail detail) {
        adapter.onDetailLoaded(article, detail);
    }
}
