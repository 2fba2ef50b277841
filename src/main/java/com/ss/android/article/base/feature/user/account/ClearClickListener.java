package com.ss.android.article.base.feature.user.account;

import android.view.View;
import android.widget.EditText;

/**
 * The clear button of an input: empties it.
 */
public class ClearClickListener implements View.OnClickListener {
    private final EditText edit;

    public ClearClickListener(EditText edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        edit.setText("");
    }
}
