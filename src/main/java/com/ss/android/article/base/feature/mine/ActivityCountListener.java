package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.CounterHost;

/**
 * Shows the new count of the activity page on the activity entry of the drawer or the mine page.
 */
public class ActivityCountListener implements CounterHost.CounterListener {
    private final LeftDrawerFragment drawer;
    private final MyPageFragment myPage;

    public ActivityCountListener(LeftDrawerFragment drawer) {
        this.drawer = drawer;
        this.myPage = null;
    }

    public ActivityCountListener(MyPageFragment myPage) {
        this.drawer = null;
        this.myPage = myPage;
    }

    @Override
    public void onCountChanged(BaseCounter counter) {
        if (drawer != null) {
            drawer.updateActivityBadge();
        } else {
            myPage.updateActivityTip();
        }
    }
}
