/*
 * Runs later against a CommentActivity's hint dialog reference: it dismisses the dialog if it is
 * still there and showing, then clears the reference.
 */
package com.ss.android.sdk.activity;

import android.app.Dialog;

/**
 * Closes the comment hint dialog if it is still shown.
 */
class DismissHintTask implements Runnable {
    private final CommentActivity activity;

    DismissHintTask(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialog dialog = activity.hintDialogRef != null ? activity.hintDialogRef.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared whether or not a dialog was dismissed, so later checks find no hint.
        activity.hintDialogRef = null;
    }
}
