package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the new count of updates on the drawer's updates entry.
 */
public class DynamicCountListener implements CounterHost.CounterListener {
    private final LeftDrawerFragment fragment;

    public DynamicCountListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        fragment.updateDynamicBadge();
    }
}
