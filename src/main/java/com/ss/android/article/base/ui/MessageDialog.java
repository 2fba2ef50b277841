/*
 * Shows a plain alert with the given message and an OK button that only closes it; nothing is
 * shown for a null or finishing activity.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A dialog that shows a message with an OK button.
 */
public class MessageDialog {

    private final Activity activity;
    private final String message;

    public MessageDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void show() {
        // A finishing activity has no live window for the dialog to attach to, so that case is
        // skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
