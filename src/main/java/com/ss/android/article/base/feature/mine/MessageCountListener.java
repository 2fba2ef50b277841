package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the new count of notifications on the mine page's message entry.
 */
public class MessageCountListener implements CounterHost.CounterListener {
    private final MyPageFragment fragment;

    public MessageCountListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        fragment.updateMessageTip();
    }
}
