package com.ss.android.article.base.feature.user.account;

import android.content.DialogInterface;

/**
 * The cancel button of "number already registered": stays on the page.
 */
public class RegisterCancelListener implements DialogInterface.OnClickListener {
    private final AccountInputHelper.RegisterMobileFragment fragment;

    public RegisterCancelListener(AccountInputHelper.RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
