package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * Scrolls the page down when the code input gets focus, so the button stays in view.
 */
public class CodeFocusListener implements View.OnFocusChangeListener {
    private final AccountInputHelper.ChangeMobileCodeFragment fragment;

    public CodeFocusListener(AccountInputHelper.ChangeMobileCodeFragment fragment) {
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
