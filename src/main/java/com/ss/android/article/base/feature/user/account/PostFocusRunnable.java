package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * Gives the first input of a page the focus once it is attached.
 */
public class PostFocusRunnable implements Runnable {
    private final AccountInputHelper.MobileBaseFragment fragment;
    private final View view;

    public PostFocusRunnable(AccountInputHelper.MobileBaseFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            view.requestFocus();
        }
    }
}
