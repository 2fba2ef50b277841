package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the new count of comments on the user's updates in the drawer's message entry.
 */
public class CommentUpdateCountListener implements CounterHost.CounterListener {
    private final LeftDrawerFragment fragment;

    public CommentUpdateCountListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        fragment.updateMessageCount();
    }
}
