package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** The back button of the info title bar: goes back as the back key does. */
class InfoBackClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    InfoBackClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
