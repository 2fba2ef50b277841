package com.ss.android.article.base.feature.user.account;

import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button of an input while it has focus and text, then passes the focus change on.
 */
public class TextFocusListener implements View.OnFocusChangeListener {
    private final EditText edit;
    private final View clear;
    private final View.OnFocusChangeListener previous;

    public TextFocusListener(EditText edit, View clear, View.OnFocusChangeListener previous) {
        this.edit = edit;
        this.clear = clear;
        this.previous = previous;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AccountInputHelper.updateClearVisibility(clear, edit.getText(), hasFocus);
        if (previous != null) {
            previous.onFocusChange(v, hasFocus);
        }
    }
}
