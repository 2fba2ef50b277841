package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the new count of friend updates on the mine page.
 */
public class FriendUpdateListener implements CounterHost.CounterListener {
    private final MyPageFragment fragment;

    public FriendUpdateListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        fragment.updateFriendUpdateTip();
    }
}
