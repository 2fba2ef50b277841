/*
 * Logs register_goto_login and switches to a new login page. The page is handed the state returned
 * by getLoginState, so it picks up whatever that flow already holds.
 */
package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The login button of the register page: goes to the login page.
 */
public class RegisterLoginListener implements View.OnClickListener {
    private final AccountInputHelper.RegisterMobileFragment fragment;

    public RegisterLoginListener(AccountInputHelper.RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.logger.logEvent(fragment.getActivity(), "register_goto_login");
        fragment.switchFragmentWithState(new AccountInputHelper.LoginFragment(), fragment.getLoginState());
    }
}
