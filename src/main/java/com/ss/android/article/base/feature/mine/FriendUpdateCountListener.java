package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the new count of friend updates in the drawer's message entry.
 */
public class FriendUpdateCountListener implements CounterHost.CounterListener {
    private final LeftDrawerFragment fragment;

    public FriendUpdateCountListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        fragment.updateMessageCount();
    }
}
