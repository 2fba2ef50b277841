package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.article.base.feature.video.VideoController;

/**
 * The video of the page was closed (by back, or moved to the small window): the page closes with
 * it.
 */
class DetailVideoListener implements VideoController.Listener {
    private final DetailActivity activity;

    DetailVideoListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(boolean toSmallWindow) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
