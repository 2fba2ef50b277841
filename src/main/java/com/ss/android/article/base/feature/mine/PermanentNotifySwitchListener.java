/*
 * Switch handler that passes the new check state straight to the activity's setNotifyBarEnabled.
 * It always returns true.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The permanent notification bar switch.
 */
public class PermanentNotifySwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public PermanentNotifySwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.setNotifyBarEnabled(newCheck);
        return true;
    }
}
