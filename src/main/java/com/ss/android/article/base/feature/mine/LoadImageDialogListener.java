/*
 * Dialog choice handler: it passes the chosen index to the activity's onBandwidthSelected, then
 * dismisses the dialog, so the choice is applied before the dialog closes.
 */
package com.ss.android.article.base.feature.mine;

import android.content.DialogInterface;

/**
 * A choice of the load image dialog.
 */
public class LoadImageDialogListener implements DialogInterface.OnClickListener {
    private final BaseSettingActivity activity;

    public LoadImageDialogListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onBandwidthSelected(which);
        dialog.dismiss();
    }
}
