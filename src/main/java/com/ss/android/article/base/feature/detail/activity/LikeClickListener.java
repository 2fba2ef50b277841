package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

import com.ss.android.article.base.feature.article.Article;

/** The footer's like button: a digg on the article, once (a dug or buried article keeps its vote). */
class LikeClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    LikeClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Article item = activity.getCurrentItem();
        if (item != null && (item.userDigg || item.userBury)) {
            return;
        }
        activity.updateDigg(true);
    }
}
