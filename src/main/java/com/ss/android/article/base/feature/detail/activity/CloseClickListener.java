/*
 * Only dismisses the activity's popup; unlike the bury and comment buttons of the popup, it
 * applies no vote and opens no input.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/**
 * The close button of a comment's popup.
 */
class CloseClickListener implements View.OnClickListener {
    private final ArticleCommentActivity activity;

    CloseClickListener(ArticleCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPopup();
    }
}
