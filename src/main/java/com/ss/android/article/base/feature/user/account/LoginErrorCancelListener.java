package com.ss.android.article.base.feature.user.account;

import android.content.DialogInterface;

/**
 * The cancel button of a login error: closes the dialog.
 */
public class LoginErrorCancelListener implements DialogInterface.OnClickListener {
    private final AccountInputHelper.LoginFragment fragment;

    public LoginErrorCancelListener(AccountInputHelper.LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
