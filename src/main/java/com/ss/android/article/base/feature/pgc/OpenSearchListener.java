/*
 * Sends a tap on the media list's search button to PgcListActivity.openSearch, which does the
 * work; the listener keeps no state.
 */
package com.ss.android.article.base.feature.pgc;

import android.view.View;

/**
 * The search button of the media list.
 */
public class OpenSearchListener implements View.OnClickListener {

    private final PgcListActivity activity;

    public OpenSearchListener(PgcListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openSearch();
    }
}
