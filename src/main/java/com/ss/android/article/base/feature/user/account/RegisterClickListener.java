/*
 * Logs a register event and replaces the login page with a fresh register page. No flow state is
 * passed along, unlike the switch from register to login.
 */
package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The register button of the login page: goes to registering.
 */
public class RegisterClickListener implements View.OnClickListener {
    private final AccountInputHelper.LoginFragment fragment;

    public RegisterClickListener(AccountInputHelper.LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.logger.logEvent(fragment.getActivity(), "register");
        fragment.switchFragment(new AccountInputHelper.RegisterMobileFragment());
    }
}
