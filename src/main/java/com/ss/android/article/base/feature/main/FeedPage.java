package com.ss.android.article.base.feature.main;

/**
 * One page of the main feed pager, as the main activity sees it.
 */
public interface FeedPage {

    /** called when the page becomes the one shown */
    void onPrimaryPage();

    /** called on every page switch of the pager */
    void onPageChange();

    /** refreshes the page; code 1 is a click on its tab */
    void showNotifyText(int code);

    /** the shown data changed (e.g. the theme): the rows are drawn again */
    void onDataChanged();

    String getCategoryId();

    String getTopicName();

    int getRefreshStyle();

    boolean isLoading();

    boolean isPullRefreshing();

    boolean isActivePage();
}
