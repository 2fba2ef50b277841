package com.ss.android.article.base.feature.mine;

import android.content.DialogInterface;

/**
 * The cancel button of the interactive dialog: the switch stays on.
 */
public class InteractiveCancelListener implements DialogInterface.OnClickListener {
    private final BaseSettingActivity activity;

    public InteractiveCancelListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.interactiveSwitch.setChecked(true);
        dialog.dismiss();
    }
}
