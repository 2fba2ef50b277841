/*
 * Switch handler that stores the new switch-domain state in appData and sets settingChanged.
 * Unlike most switches here, it reports no event.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The switch domain switch.
 */
public class SwitchDomainSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public SwitchDomainSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.appData.setSwitchDomainEnabled(newCheck);
        activity.settingChanged = true;
        return true;
    }
}
