/*
 * Validates the login form, logs the login event and stores the trimmed number in the shared flow
 * state. It then shows progress and asks the presenter to log in, and the result comes back
 * through the fragment's message handler.
 */
package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The login button: logs in with the number and password.
 */
public class LoginButtonListener implements View.OnClickListener {
    private final AccountInputHelper.LoginFragment fragment;

    public LoginButtonListener(AccountInputHelper.LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without a flow state there is nowhere to keep the number, so the click is ignored, just
        // as after failed validation.
        if (fragment.mobileState == null || !fragment.validator.validate()) {
            return;
        }
        fragment.logger.logEvent(fragment.getActivity(), "login");
        fragment.mobileState.mobile = fragment.mobileInput.getText().toString().trim();
        fragment.showProgressDialog();
        // The password is passed untrimmed, unlike the number, so any spaces in it are kept.
        fragment.presenter.login(fragment.messageHandler, fragment.mobileState.mobile,
                fragment.passwordInput.getText().toString(), null);
    }
}
