/*
 * Stores the concern topic switch's new state in the activity's app data and flags settingChanged
 * on the activity, returning true for each change.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The concern topic switch of debug builds.
 */
public class ConcernTopicSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public ConcernTopicSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.appData.setConcernTopicEnabled(newCheck);
        activity.settingChanged = true;
        return true;
    }
}
