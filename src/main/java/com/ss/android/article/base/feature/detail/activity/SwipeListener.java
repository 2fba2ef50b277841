/*
 * Handles swipes over the page's overlay frame: a right swipe acts as back and reports the swipe
 * handled, while a left swipe is declined by returning false.
 */
package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;

/** A swipe to the right closes the page. */
class SwipeListener implements SwipeOverlayFrameLayout.OnSwipeListener {
    private final DetailActivity activity;

    SwipeListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSwipeLeft() {
        return false;
    }

    @Override
    public boolean onSwipeRight() {
        activity.onBackPressed();
        return true;
    }
}
