/*
 * Switch handler that stores the refresh-button setting as an int, 1 when checked and 0 when
 * unchecked. It sets settingChanged and reports the matching event.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The refresh button switch: shows or hides the refresh button of the feed.
 */
public class RefreshButtonSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public RefreshButtonSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.appData.setRefreshButtonSetting(newCheck ? 1 : 0);
        activity.settingChanged = true;
        activity.trackEvent(newCheck ? "refresh_button_on" : "refresh_button_off");
        return true;
    }
}
