/*
 * After any edit of a watched input, recomputes whether the next button is enabled. It reads both
 * the code and password inputs of the fragment, not only the edited text.
 */
package com.ss.android.article.base.feature.user.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the next button once the code and the password are typed.
 */
public class FormWatcher implements TextWatcher {
    private final AccountInputHelper.PasswordResetFragment fragment;

    public FormWatcher(AccountInputHelper.PasswordResetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked, so one character in each input enables the button; the submit
        // path's validator does the real checks.
        fragment.nextButton.setEnabled(fragment.codeInput.getText().length() > 0
                && fragment.passwordInput.getText().length() > 0);
    }
}
