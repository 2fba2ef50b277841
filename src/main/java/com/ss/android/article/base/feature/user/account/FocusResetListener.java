/*
 * Wraps a view's focus listener so that gaining focus asks the input method to show the keyboard
 * for the stored view. It then forwards every change, gained or lost, to the listener it replaced.
 */
package com.ss.android.article.base.feature.user.account;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the keyboard for the first input of a page when it gets focus, then passes the focus change on.
 */
public class FocusResetListener implements View.OnFocusChangeListener {
    private final AccountInputHelper.MobileBaseFragment fragment;
    private final View view;
    private final View.OnFocusChangeListener previous;

    public FocusResetListener(AccountInputHelper.MobileBaseFragment fragment, View view, View.OnFocusChangeListener previous) {
        this.fragment = fragment;
        this.view = view;
        this.previous = previous;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The activity supplies the input method service. A detached fragment gets no keyboard
        // request, but the change is still forwarded below.
        if (hasFocus && fragment.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_IMPLICIT is a soft request the system may decline. It targets the stored
                // view, which need not be v.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        if (previous != null) {
            previous.onFocusChange(v, hasFocus);
        }
    }
}
