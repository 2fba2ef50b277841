/*
 * Dialog choice handler: it passes the chosen index to the activity's onRefreshModeSelected, then
 * dismisses the dialog, so the mode is applied before the dialog closes.
 */
package com.ss.android.article.base.feature.mine;

import android.content.DialogInterface;

/**
 * A choice of the refresh dialog.
 */
public class RefreshDialogListener implements DialogInterface.OnClickListener {
    private final BaseSettingActivity activity;

    public RefreshDialogListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onRefreshModeSelected(which);
        dialog.dismiss();
    }
}
