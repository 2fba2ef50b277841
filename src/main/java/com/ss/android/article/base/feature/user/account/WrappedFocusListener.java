/*
 * Chains two focus listeners: every focus change goes first to the previously installed one, then
 * to the added one. Either may be null and is then skipped.
 */
package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * Runs a focus listener after the one the view had before.
 */
public class WrappedFocusListener implements View.OnFocusChangeListener {
    private final View.OnFocusChangeListener listener;
    private final View.OnFocusChangeListener previous;

    public WrappedFocusListener(View.OnFocusChangeListener listener, View.OnFocusChangeListener previous) {
        this.listener = listener;
        this.previous = previous;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Running previous first means the added listener sees whatever state the earlier one left
        // behind.
        if (previous != null) {
            previous.onFocusChange(v, hasFocus);
        }
        if (listener != null) {
            listener.onFocusChange(v, hasFocus);
        }
    }
}
