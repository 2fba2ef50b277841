package com.ss.android.article.base.feature.detail.activity;

/** The scroll helper on Honeycomb and later. */
class ScrollHelperHoneycomb extends ScrollHelper {
    ScrollHelperHoneycomb(DetailActivity activity) {
        super(activity);
    }
}
