package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * Scrolls the page down when the password input gets focus, so the button stays in view.
 */
public class PasswordFocusListener implements View.OnFocusChangeListener {
    private final AccountInputHelper.PasswordResetFragment fragment;

    public PasswordFocusListener(AccountInputHelper.PasswordResetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && fragment.scrollView != null) {
            fragment.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }
}
