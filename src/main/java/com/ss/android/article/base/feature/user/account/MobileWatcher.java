/*
 * After each edit of either number input on the change-phone page, enables the next button only
 * while both the new number and its repeat are non-empty.
 */
package com.ss.android.article.base.feature.user.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the next button once the new number is typed twice.
 */
public class MobileWatcher implements TextWatcher {
    private final AccountInputHelper.ChangeMobileNumFragment fragment;

    public MobileWatcher(AccountInputHelper.ChangeMobileNumFragment fragment) {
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
        // The two numbers aren't compared here; for example 123 and 456 still enable the button,
        // leaving any comparison to the click path.
        fragment.nextButton.setEnabled(fragment.newMobileInput.getText().length() > 0
                && fragment.confirmMobileInput.getText().length() > 0);
    }
}
