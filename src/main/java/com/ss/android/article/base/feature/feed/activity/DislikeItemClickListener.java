package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * The "dislike" entry of the simple dislike menu: closes the menu and dislikes the item.
 */
class DislikeItemClickListener implements View.OnClickListener {

    private final BaseArticleListFragment fragment;

    DislikeItemClickListener(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DislikeDialog dialog = fragment.dislikeDialog != null ? fragment.dislikeDialog.get() : null;
        if (dialog != null) {
            dialog.dismiss();
        }
        fragment.applyDislike(true);
    }
}
