/*
 * Click handler that toggles the drawer between night and day mode.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The drawer's night button: switches between night and day mode.
 */
public class NightModeClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public NightModeClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // It returns early while the fragment has no appData or no host activity.
        if (fragment.appData == null || fragment.getActivity() == null) {
            return;
        }
        // The new mode is the opposite of the stored one, and it picks the event key. The mode is
        // stored before checkNightMode and applyTheme run.
        boolean night = !fragment.appData.isNightMode();
        fragment.onEvent(night ? "night_mode_on" : "night_mode_off");
        fragment.appData.setNightMode(night);
        fragment.checkNightMode();
        fragment.applyTheme();
    }
}
