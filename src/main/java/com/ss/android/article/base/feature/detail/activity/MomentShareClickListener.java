/*
 * Footer button that shares the article through shareToWeixin with argument 1, where the plain
 * WeChat button passes 0 to the same method.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** The footer's WeChat moments share button. */
class MomentShareClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    MomentShareClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareToWeixin(1);
    }
}
