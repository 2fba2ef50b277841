/*
 * Switch handler that maps the new check state to an int for the activity's setListModeSwitch, so
 * checked becomes 1 and unchecked becomes 0. It always returns true.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The list mode switch.
 */
public class ListModeSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public ListModeSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.setListModeSwitch(newCheck ? 1 : 0);
        return true;
    }
}
