package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The next button of the new phone page: sends a code to the new number.
 */
public class NextClickListener implements View.OnClickListener {
    private final AccountInputHelper.ChangeMobileNumFragment fragment;

    public NextClickListener(AccountInputHelper.ChangeMobileNumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mobileState == null || !fragment.validator.validate()) {
            return;
        }
        fragment.mobileState.mobile = fragment.newMobileInput.getText().toString().trim();
        fragment.sendNewMobileCode();
    }
}
