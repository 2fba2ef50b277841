package com.ss.android.article.base.feature.detail.activity;

/** Scrolls the page's views (kept by the page for its lifetime). */
class ScrollHelper {
    final DetailActivity activity;

    ScrollHelper(DetailActivity activity) {
        this.activity = activity;
    }
}
