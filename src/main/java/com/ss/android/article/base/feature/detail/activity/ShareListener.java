package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.article.base.feature.share.ShareEventCallback;

/** Share results refresh the page's toolbar (its favourite state). */
class ShareListener implements ShareEventCallback {
    private final DetailActivity activity;

    ShareListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareStatChanged() {
        activity.updateToolbarState();
    }
}
