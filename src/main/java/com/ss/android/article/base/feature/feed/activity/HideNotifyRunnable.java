package com.ss.android.article.base.feature.feed.activity;

/**
 * Hides the notice at the top of the feed when its time is up.
 */
class HideNotifyRunnable implements Runnable {

    private final BaseArticleListFragment fragment;

    HideNotifyRunnable(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hideNotifyView(fragment.getNotifyTag());
    }
}
