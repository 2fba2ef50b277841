/*
 * Gives focus to EditProfileActivity's name input and asks the input method manager to show the
 * soft keyboard for it, unless the activity is already finishing.
 */
package com.ss.android.article.base.feature.user.social;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the keyboard on the name input of the profile editor.
 */
public class ShowKeyboardRunnable implements Runnable {
    private final EditProfileActivity activity;

    public ShowKeyboardRunnable(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Once the activity is finishing its window is going away, so nothing is focused or shown.
        if (activity.isFinishing()) {
            return;
        }
        activity.nameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made explicitly by the user.
            imm.showSoftInput(activity.nameInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
