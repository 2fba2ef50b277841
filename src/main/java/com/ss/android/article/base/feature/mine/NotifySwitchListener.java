/*
 * Switch handler that passes the new check state straight to the activity's setNotifyEnabled. It
 * always returns true.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The push notification switch.
 */
public class NotifySwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public NotifySwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.setNotifyEnabled(newCheck);
        return true;
    }
}
