package com.ss.android.article.base.feature.user.account;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ss.android.article.base.R;

/**
 * Clears the error of an input once it is edited, and shows typed text in the normal text color.
 */
public class TextResourceWatcher implements TextWatcher {
    private final EditText edit;
    private final Resources res;

    public TextResourceWatcher(EditText edit, Resources res) {
        this.edit = edit;
        this.res = res;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        edit.setError(null);
        if (s.length() > 0) {
            edit.setTextColor(res.getColor(R.color.ssxinzi1));
        }
    }
}
