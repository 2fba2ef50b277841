/*
 * Confirm handler of the dialog shown when the interactive switch is turned off. It stores the
 * disabled setting in appData, sets settingChanged, reports "interactive_off", unchecks the switch
 * and dismisses the dialog.
 */
package com.ss.android.article.base.feature.mine;

import android.content.DialogInterface;

/**
 * The close button of the interactive dialog: turns the interactive mode off.
 */
public class InteractiveCloseListener implements DialogInterface.OnClickListener {
    private final BaseSettingActivity activity;

    public InteractiveCloseListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.appData.setInteractiveEnabled(false);
        activity.settingChanged = true;
        activity.trackEvent("interactive_off");
        // InteractiveSwitchListener does not change the switch on an off request, so the switch is
        // unchecked here.
        activity.interactiveSwitch.setChecked(false);
        dialog.dismiss();
    }
}
