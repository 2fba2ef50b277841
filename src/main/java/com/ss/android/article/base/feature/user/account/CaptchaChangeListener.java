package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The "another one" button of the captcha dialog: asks for a new captcha image.
 */
public class CaptchaChangeListener implements View.OnClickListener {
    private final AccountInputHelper.CaptchaDialogFragment dialog;

    public CaptchaChangeListener(AccountInputHelper.CaptchaDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener instanceof CaptchaSubmitListener) {
            ((CaptchaSubmitListener) dialog.listener).requestNewCaptcha(dialog.scenario);
        }
    }
}
