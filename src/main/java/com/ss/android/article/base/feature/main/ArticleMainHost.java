package com.ss.android.article.base.feature.main;

import com.ss.android.article.base.feature.feed.presenter.WebArticlePreloadHelper;

/**
 * What a feed adapter may ask of the main activity.
 */
public interface ArticleMainHost {

    WebArticlePreloadHelper getPreloadHelper();

    void onLastReadShown();
}
