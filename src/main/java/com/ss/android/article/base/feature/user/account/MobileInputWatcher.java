/*
 * After each edit of the phone input, enables the fragment's next button while the text is
 * non-empty and disables it once the text is cleared.
 */
package com.ss.android.article.base.feature.user.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the next button once a phone number is typed.
 */
public class MobileInputWatcher implements TextWatcher {
    private final AccountInputHelper.MobileInputFragment fragment;

    public MobileInputWatcher(AccountInputHelper.MobileInputFragment fragment) {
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
        // Uses the edited text itself, so the watcher must sit on the phone input alone; on any
        // other input it would judge the wrong field.
        fragment.nextButton.setEnabled(s.length() > 0);
    }
}
