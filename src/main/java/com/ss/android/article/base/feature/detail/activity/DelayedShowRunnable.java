/*
 * Runs some time after it was posted, so the hint view and the page are checked first; a missing
 * view or a finishing page shows nothing.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** Shows the hint image after its delay. */
class DelayedShowRunnable implements Runnable {
    private final DetailActivity activity;

    DelayedShowRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mHintImg != null && !activity.isFinishing()) {
            activity.mHintImg.setVisibility(View.VISIBLE);
        }
    }
}
