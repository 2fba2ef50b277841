/*
 * Footer button that calls shareToWeixin with 0, the value the moments button replaces with 1.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** The footer's WeChat share button. */
class WeixinShareClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    WeixinShareClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareToWeixin(0);
    }
}
