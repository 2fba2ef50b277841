package com.ss.android.article.base.feature.main;

import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;

/**
 * The activity that hosts feed pages: it knows which page is shown, receives the pages' tips and
 * scroll states, and refreshes the feed or its theme on request.
 */
public interface VideoFeedHost {

    void registerFragment(ArticleRecentFragment fragment);

    void setCurrentFragment(ArticleRecentFragment fragment);

    boolean isPrimaryFragment(ArticleRecentFragment fragment);

    boolean isGuideShown();

    boolean isMainTabSelected();

    boolean isFeedVisible();

    void showCategoryTip(String tip);

    void showFloatEntry(int x, int y);

    void onListScrollStateChanged(int scrollState);

    void onDrawerTipsChanged();

    void refreshFeed();

    void refreshTheme();
}
