package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/**
 * The title bar of the detail page: back closes it, the action icon opens the page's actions.
 */
class DetailActionClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    DetailActionClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == activity.backIcon) {
            activity.closeIconClicked = true;
            activity.onBackPressed();
        } else {
            activity.onMoreClick();
        }
    }
}
