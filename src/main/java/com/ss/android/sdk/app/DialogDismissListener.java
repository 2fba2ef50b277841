/*
 * Ends the listener's session when the dialog it is attached to is dismissed.
 */
package com.ss.android.sdk.app;

import android.content.DialogInterface;

/**
 * Passes a dialog's dismissal on to a {@link SessionListener}.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final SessionListener listener;

    public DialogDismissListener(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With a null listener, dismissal does nothing.
        if (listener != null) {
            listener.onSessionEnd();
        }
    }
}
