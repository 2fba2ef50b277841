/*
 * Keeps the change-mobile code page's next button enabled only while the code input holds at least
 * one character.
 */
package com.ss.android.article.base.feature.user.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the next button once the code is typed.
 */
public class CodeWatcher implements TextWatcher {
    private final AccountInputHelper.ChangeMobileCodeFragment fragment;

    public CodeWatcher(AccountInputHelper.ChangeMobileCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No format or length check is made here; a single space is enough to enable the button.
        fragment.nextButton.setEnabled(s.length() > 0);
    }
}
