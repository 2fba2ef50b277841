/*
 * Passes every tap straight to the activity's onBackClick; the tapped view is ignored.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** The title bar's back button. */
class BackClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    BackClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClick();
    }
}
