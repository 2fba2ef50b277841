package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/** The footer's like button: a digg on the article. */
class LikeClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    LikeClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateDigg(true);
    }
}
