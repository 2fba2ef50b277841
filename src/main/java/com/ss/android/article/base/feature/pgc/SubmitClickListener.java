/*
 * Sends a tap on the repost screen's share button to PgcRepostActivity.submit, which does the
 * sending and holds the state.
 */
package com.ss.android.article.base.feature.pgc;

import android.view.View;

/**
 * The share button of the repost screen.
 */
public class SubmitClickListener implements View.OnClickListener {

    private final PgcRepostActivity activity;

    public SubmitClickListener(PgcRepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
