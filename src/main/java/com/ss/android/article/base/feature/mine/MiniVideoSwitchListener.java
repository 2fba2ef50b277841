/*
 * Switch handler that passes the new check state straight to the activity's setMiniVideoAutoPlay.
 * It always returns true and changes no other flag.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The small video auto play switch.
 */
public class MiniVideoSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public MiniVideoSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.setMiniVideoAutoPlay(newCheck);
        return true;
    }
}
