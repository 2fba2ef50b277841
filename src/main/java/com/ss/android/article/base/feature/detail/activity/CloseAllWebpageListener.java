package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** Closes the page with all the web pages opened in it. */
class CloseAllWebpageListener implements View.OnClickListener {
    private final DetailActivity activity;

    CloseAllWebpageListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.logDetailEvent("close_all_webpage");
        activity.exitPage();
    }
}
