/*
 * Keeps EditProfileActivity's finish button enabled only while the name field holds at least one
 * non-whitespace character, checked after each edit.
 */
package com.ss.android.article.base.feature.user.social;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the finish button of the profile editor once a name is typed.
 */
public class UserNameTextWatcher implements TextWatcher {
    private final EditProfileActivity activity;

    public UserNameTextWatcher(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // trim drops leading and trailing whitespace, so "   " disables the button while " a "
        // enables it.
        activity.finishButton.setEnabled(s.toString().trim().length() > 0);
    }
}
