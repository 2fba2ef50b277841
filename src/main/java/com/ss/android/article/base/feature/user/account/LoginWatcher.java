/*
 * Keeps the login button's enabled state in step with the inputs. After any edit it reads both the
 * number and password inputs of the login page.
 */
package com.ss.android.article.base.feature.user.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the login button once both the number and the password are typed.
 */
public class LoginWatcher implements TextWatcher {
    private final AccountInputHelper.LoginFragment fragment;

    public LoginWatcher(AccountInputHelper.LoginFragment fragment) {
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
        // Checks only that both inputs are non-empty. For example, a one-digit number and a
        // one-letter password enable the button; the click handler's validator does the real
        // checks.
        fragment.loginButton.setEnabled(fragment.mobileInput.getText().length() > 0
                && fragment.passwordInput.getText().length() > 0);
    }
}
