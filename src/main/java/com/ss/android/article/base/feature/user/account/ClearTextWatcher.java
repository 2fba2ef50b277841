/*
 * After each edit of its input, asks AccountInputHelper.updateClearVisibility whether the clear
 * button shows, passing the new text and the input's focus.
 */
package com.ss.android.article.base.feature.user.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button of a focused input while it holds text.
 */
public class ClearTextWatcher implements TextWatcher {
    private final View clear;
    private final EditText edit;

    public ClearTextWatcher(View clear, EditText edit) {
        this.clear = clear;
        this.edit = edit;
    }

    /**
     * Only afterTextChanged acts; the other two callbacks exist because TextWatcher requires them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Focus is read at the time of the edit, so text set while the input is unfocused is
        // judged with focus false.
        AccountInputHelper.updateClearVisibility(clear, s, edit.hasFocus());
    }
}
