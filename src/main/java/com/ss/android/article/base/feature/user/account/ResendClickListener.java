package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The resend button of the new phone code page: sends another code.
 */
public class ResendClickListener implements View.OnClickListener {
    private final AccountInputHelper.ChangeMobileCodeFragment fragment;

    public ResendClickListener(AccountInputHelper.ChangeMobileCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgressDialog();
        fragment.requestCode(null);
    }
}
