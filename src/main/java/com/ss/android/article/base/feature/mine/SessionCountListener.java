package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the new count of unread sessions on the drawer's updates entry.
 */
public class SessionCountListener implements CounterHost.CounterListener {
    private final LeftDrawerFragment fragment;

    public SessionCountListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        fragment.updateDynamicBadge();
    }
}
