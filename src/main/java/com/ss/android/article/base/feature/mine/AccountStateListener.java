package com.ss.android.article.base.feature.mine;

import com.ss.android.article.base.utils.AccountUtils;

/**
 * The account changed: the mine page reloads its app recommendation for the new account.
 */
public class AccountStateListener implements AccountUtils.AccountListener {
    private final MyPageFragment fragment;

    public AccountStateListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountChanged() {
        if (fragment.getActivity() != null) {
            fragment.onAccountRefresh();
        }
    }
}
