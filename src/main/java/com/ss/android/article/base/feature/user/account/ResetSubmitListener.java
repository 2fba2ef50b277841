/*
 * Validates the code page and reports failures through onInvalidInput. On success it shows
 * progress and calls submitCredentials.
 */
package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The next button of a code page: sends the code and the password.
 */
public class ResetSubmitListener implements View.OnClickListener {
    private final AccountInputHelper.PasswordResetFragment fragment;

    public ResetSubmitListener(AccountInputHelper.PasswordResetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.validator.validate()) {
            fragment.onInvalidInput();
            return;
        }
        fragment.showProgressDialog();
        // The code is trimmed but the password keeps any spaces it was typed with.
        fragment.submitCredentials(fragment.codeInput.getText().toString().trim(),
                fragment.passwordInput.getText().toString(), null);
    }
}
