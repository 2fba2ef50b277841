package com.ss.android.article.base.feature.detail.activity;

/** Scrolls the comments to their top once the list is shown. */
class ScrollToTopRunnable implements Runnable {
    private final DetailActivity activity;

    ScrollToTopRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollCommentsToTop();
    }
}
