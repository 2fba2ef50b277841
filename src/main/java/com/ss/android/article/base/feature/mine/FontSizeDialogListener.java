/*
 * Dialog choice handler: it passes the chosen item index to the activity's onFontSizeSelected,
 * then dismisses the dialog, so the choice is applied before the dialog closes.
 */
package com.ss.android.article.base.feature.mine;

import android.content.DialogInterface;

/**
 * A choice of the font size dialog.
 */
public class FontSizeDialogListener implements DialogInterface.OnClickListener {
    private final BaseSettingActivity activity;

    public FontSizeDialogListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onFontSizeSelected(which);
        dialog.dismiss();
    }
}
