/*
 * Switch handler that sets the monitor flag through the static DebugHelper.setMonitorEnabled, not
 * through the activity. It does not set settingChanged and always returns true.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.article.base.utils.debug.DebugHelper;
import com.ss.android.sdk.view.SwitchButton;

/**
 * The monitor switch of debug builds.
 */
public class MonitorSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public MonitorSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        DebugHelper.setMonitorEnabled(newCheck);
        return true;
    }
}
