/*
 * Reads the captcha dialog's typed text and hands it, trimmed, with the dialog's scenario to the
 * dialog's listener.
 */
package com.ss.android.article.base.feature.user.account;

import android.view.View;

import com.ss.android.article.base.R;

/**
 * The OK button of the captcha dialog: submits the typed characters.
 */
public class CaptchaConfirmListener implements View.OnClickListener {
    private final AccountInputHelper.CaptchaDialogFragment dialog;

    public CaptchaConfirmListener(AccountInputHelper.CaptchaDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String input = dialog.captchaInput.getText().toString().trim();
        // Whitespace-only input counts as empty: the prompt line is hidden so the empty-captcha
        // error shows in its place, and nothing is submitted.
        if (input.length() == 0) {
            dialog.promptView.setVisibility(View.GONE);
            dialog.errorText.setVisibility(View.VISIBLE);
            dialog.errorText.setText(R.string.mine_captcha_empty);
            return;
        }
        if (dialog.listener != null) {
            dialog.listener.onCaptchaSubmit(input, dialog.scenario);
        }
    }
}
