package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.common.ui.view.FullscreenVideoFrame;

/** Leaving the full-screen frame hides the web page's custom view. */
class FullscreenFrameListener implements FullscreenVideoFrame.Listener {
    private final DetailActivity activity;

    FullscreenFrameListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHideCustomView() {
        activity.hideCustomView();
    }
}
