/*
 * Switch handler that stores the new night mode in appData, sets settingChanged and reports the
 * matching on or off event.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The night mode switch: applies the mode to this screen at once.
 */
public class NightModeSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public NightModeSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.appData.setNightMode(newCheck);
        activity.settingChanged = true;
        activity.trackEvent(newCheck ? "night_mode_on" : "night_mode_off");
        // onThemeChanged is called last, after the mode has been stored.
        activity.onThemeChanged();
        return true;
    }
}
