package com.ss.android.article.base.feature.detail.activity;

/** Lays out the page's views (kept by the page for its lifetime). */
class LayoutHelper {
    final DetailActivity activity;

    LayoutHelper(DetailActivity activity) {
        this.activity = activity;
    }
}
