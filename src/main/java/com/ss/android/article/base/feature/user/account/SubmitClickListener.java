package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The next button of the new phone code page: moves the account to the new number.
 */
public class SubmitClickListener implements View.OnClickListener {
    private final AccountInputHelper.ChangeMobileCodeFragment fragment;

    public SubmitClickListener(AccountInputHelper.ChangeMobileCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.validator.validate()) {
            fragment.onInvalidInput();
            return;
        }
        fragment.showProgressDialog();
        fragment.submitCode(fragment.codeInput.getText().toString().trim(), null);
    }
}
