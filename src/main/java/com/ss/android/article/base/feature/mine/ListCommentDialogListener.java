/*
 * Dialog choice handler: it passes the chosen index to the activity's onCommentModeSelected, then
 * dismisses the dialog, so the mode is applied before the dialog closes.
 */
package com.ss.android.article.base.feature.mine;

import android.content.DialogInterface;

/**
 * A choice of the list comment dialog.
 */
public class ListCommentDialogListener implements DialogInterface.OnClickListener {
    private final BaseSettingActivity activity;

    public ListCommentDialogListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onCommentModeSelected(which);
        dialog.dismiss();
    }
}
