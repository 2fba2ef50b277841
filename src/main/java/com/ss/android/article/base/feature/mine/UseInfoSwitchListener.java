/*
 * Switch handler that stores the new info-structure state in appData, sets settingChanged and
 * reports the info_structure_on or info_structure_off event. It always returns true.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The info structure switch.
 */
public class UseInfoSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public UseInfoSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.appData.setUseInfoStructureEnabled(newCheck);
        activity.settingChanged = true;
        activity.trackEvent(newCheck ? "info_structure_on" : "info_structure_off");
        return true;
    }
}
