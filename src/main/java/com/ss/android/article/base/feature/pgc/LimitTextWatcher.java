/*
 * After each edit, updates the repost screen's counter with how many characters remain under
 * PgcRepostActivity.MAX_TEXT_LENGTH; the other two callbacks do nothing.
 */
package com.ss.android.article.base.feature.pgc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many characters the repost text may still take.
 */
public class LimitTextWatcher implements TextWatcher {

    private final PgcRepostActivity activity;

    public LimitTextWatcher(PgcRepostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.limitText != null) {
            // Text longer than the limit makes left negative (10 characters over gives -10), so
            // the counter is clamped to show 0.
            int left = PgcRepostActivity.MAX_TEXT_LENGTH - (s == null ? 0 : s.length());
            activity.limitText.setText(String.valueOf(Math.max(left, 0)));
        }
    }
}
