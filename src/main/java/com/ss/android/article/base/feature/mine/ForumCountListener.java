package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the dot of new forum posts on the drawer's topic entry.
 */
public class ForumCountListener implements CounterHost.CounterListener {
    private final LeftDrawerFragment fragment;

    public ForumCountListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        fragment.updateForumDot();
    }
}
