package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The resend button of a code page: sends another code.
 */
public class ResetResendListener implements View.OnClickListener {
    private final AccountInputHelper.PasswordResetFragment fragment;

    public ResetResendListener(AccountInputHelper.PasswordResetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgressDialog();
        fragment.requestCode(null);
    }
}
