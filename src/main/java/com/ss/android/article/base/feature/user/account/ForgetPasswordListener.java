/*
 * Logs a find_password event, then replaces the login page with a find-password page. That page's
 * arguments carry the trimmed number typed so far.
 */
package com.ss.android.article.base.feature.user.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The forgotten password button: goes to finding the password for the typed number.
 */
public class ForgetPasswordListener implements View.OnClickListener {
    private final AccountInputHelper.LoginFragment fragment;

    public ForgetPasswordListener(AccountInputHelper.LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.logger.logEvent(fragment.getActivity(), "find_password");
        Fragment next = new AccountInputHelper.FindPasswordFragment();
        Bundle args = new Bundle();
        // Trimmed so stray spaces don't reach the next page; an empty input still passes an empty
        // string under "mobile".
        args.putString("mobile", fragment.mobileInput.getText().toString().trim());
        next.setArguments(args);
        fragment.switchFragment(next);
    }
}
