/*
 * On the dialog's login button, copies the register flow's number into the login state's pending
 * number. It then switches to a new login page carrying that login state.
 */
package com.ss.android.article.base.feature.user.account;

import android.content.DialogInterface;

/**
 * The login button of "number already registered": goes to the login page with the number.
 */
public class GotoLoginListener implements DialogInterface.OnClickListener {
    private final AccountInputHelper.RegisterMobileFragment fragment;

    public GotoLoginListener(AccountInputHelper.RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MobileActivity.PageState loginState = fragment.getLoginState();
        // Either state may be missing; then the number isn't carried, but the switch below still
        // happens, possibly with a null state.
        if (loginState != null && fragment.mobileState != null) {
            loginState.pendingMobile = fragment.mobileState.mobile;
        }
        fragment.switchFragmentWithState(new AccountInputHelper.LoginFragment(), loginState);
    }
}
