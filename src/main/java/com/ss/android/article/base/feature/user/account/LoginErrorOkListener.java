package com.ss.android.article.base.feature.user.account;

import android.content.DialogInterface;

/**
 * The OK button of a login error: the password is typed again.
 */
public class LoginErrorOkListener implements DialogInterface.OnClickListener {
    private final AccountInputHelper.LoginFragment fragment;

    public LoginErrorOkListener(AccountInputHelper.LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.passwordInput.setText("");
        fragment.passwordInput.requestFocus();
    }
}
