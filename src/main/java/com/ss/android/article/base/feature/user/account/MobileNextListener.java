package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The next button of a phone page: sends a code to a valid number.
 */
public class MobileNextListener implements View.OnClickListener {
    private final AccountInputHelper.MobileInputFragment fragment;

    public MobileNextListener(AccountInputHelper.MobileInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.validator.validate()) {
            fragment.onNextFailed();
            return;
        }
        fragment.sendCode(fragment.mobileInput.getText().toString().trim());
    }
}
