/*
 * Passes a click on a phone account page's back button to the host activity's back handling.
 */
package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The back button of a phone account page.
 */
public class BackClickListener implements View.OnClickListener {
    private final AccountInputHelper.MobileBaseFragment fragment;

    public BackClickListener(AccountInputHelper.MobileBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment has no activity, and then the click does nothing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
