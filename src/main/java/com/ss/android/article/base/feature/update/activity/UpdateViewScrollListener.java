package com.ss.android.article.base.feature.update.activity;

import com.handmark.pulltorefresh.library.d.a_2;

/**
 * Scrolling of the updates list: the recommend tip goes away once the list leaves its top.
 */
public class UpdateViewScrollListener implements a_2 {
    private final BaseUpdateFragment fragment;

    public UpdateViewScrollListener(BaseUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(int firstVisibleItem, int visibleItemCount, int totalItemCount, int totalCount) {
        if (firstVisibleItem > 0) {
            fragment.hideRecommendTip();
        }
    }
}
