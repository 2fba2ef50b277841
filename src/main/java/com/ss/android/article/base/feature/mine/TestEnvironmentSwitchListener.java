package com.ss.android.article.base.feature.mine;

import android.view.View;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The test environment switch of debug builds: the test user name row shows while it is on.
 */
public class TestEnvironmentSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;
    private final View userNameLayout;

    public TestEnvironmentSwitchListener(BaseSettingActivity activity, View userNameLayout) {
        this.activity = activity;
        this.userNameLayout = userNameLayout;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.appData.setTestEnvironmentEnabled(newCheck);
        activity.settingChanged = true;
        userNameLayout.setVisibility(newCheck ? View.VISIBLE : View.GONE);
        return true;
    }
}
