/*
 * Holds the number chosen when the confirmation dialog was built. On continue it shows progress
 * and asks the presenter to send a code for the fragment's scenario, with the reply going to its
 * message handler.
 */
package com.ss.android.article.base.feature.user.account;

import android.content.DialogInterface;

/**
 * The continue button of the "send a text message" confirmation: sends the code.
 */
public class SendConfirmListener implements DialogInterface.OnClickListener {
    private final AccountInputHelper.MobileInputFragment fragment;
    /**
     * Captured when the dialog is built, so later edits of the input don't change which number
     * gets the code.
     */
    private final String mobile;

    public SendConfirmListener(AccountInputHelper.MobileInputFragment fragment, String mobile) {
        this.fragment = fragment;
        this.mobile = mobile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showProgressDialog();
        fragment.presenter.sendCode(fragment.messageHandler, mobile, null, fragment.getScenario());
    }
}
