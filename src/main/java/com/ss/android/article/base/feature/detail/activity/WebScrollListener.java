/*
 * Passes each vertical scroll offset of the web view to updateReadProgress; horizontal offsets and
 * old positions are ignored.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** Scrolls of the web view update the read progress. */
class WebScrollListener implements View.OnScrollChangeListener {
    private final DetailActivity activity;

    WebScrollListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        activity.updateReadProgress(scrollY);
    }
}
