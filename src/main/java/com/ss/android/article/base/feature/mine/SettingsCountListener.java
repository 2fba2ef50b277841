package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the new count of unread sessions (sales) on the mine page's updates entry.
 */
public class SettingsCountListener implements CounterHost.CounterListener {
    private final MyPageFragment fragment;

    public SettingsCountListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        fragment.updateFriendUpdateTip();
    }
}
