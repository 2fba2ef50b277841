package com.ss.android.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ss.android.theme.NightModeManager;

/**
 * Makes the app's simple dialogs.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** A spinning progress dialog in the theme of the current mode; not shown yet. */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context, NightModeManager.isNightMode()
                ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
