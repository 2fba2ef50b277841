package com.ss.android.article.base.feature.detail.activity;

/** Tells the page it is ready, a moment after its stat item was made. */
class ReadyRunnable implements Runnable {
    private final DetailActivity activity;

    ReadyRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onPageReady();
    }
}
