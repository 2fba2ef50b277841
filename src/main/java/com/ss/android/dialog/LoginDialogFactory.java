/*
 * Each of the three methods returns what AlertDialogs.createDialogBuilder gives for the caller's
 * context; the class keeps no state, so they are interchangeable.
 */
package com.ss.android.dialog;

import android.content.Context;

import com.ss.android.common.dialog.AlertDialogs;

/**
 * Makes the builders of the dialogs of the login and settings flows.
 */
public final class LoginDialogFactory {

    /**
     * Private: only the static methods are meant to be used.
     */
    private LoginDialogFactory() {
    }

    public static AlertDialogs.DialogBuilder create(Context context) {
        return AlertDialogs.createDialogBuilder(context);
    }

    public static AlertDialogs.DialogBuilder createBuilder(Context context) {
        return AlertDialogs.createDialogBuilder(context);
    }

    public static AlertDialogs.DialogBuilder newBuilder(Context context) {
        return AlertDialogs.createDialogBuilder(context);
    }
}
