/*
 * Check-change handler for the interactive switch; its boolean result is passed back to
 * SwitchButton.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The interactive switch: turning it off is confirmed first by a dialog.
 */
public class InteractiveSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public InteractiveSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        // An off request only shows the confirmation dialog and returns false; that dialog's close
        // and cancel listeners then set the switch state themselves.
        if (!newCheck) {
            activity.showInteractiveDialog();
            return false;
        }
        // Turning on needs no confirmation: the setting, the change flag and the event are all
        // applied at once.
        activity.appData.setInteractiveEnabled(true);
        activity.settingChanged = true;
        activity.trackEvent("interactive_on");
        return true;
    }
}
