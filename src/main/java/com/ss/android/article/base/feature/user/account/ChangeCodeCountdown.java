/*
 * Takes CountdownTimer ticks for the change-mobile code page and keeps its resend button disabled,
 * showing the seconds left, until the count reaches zero.
 */
package com.ss.android.article.base.feature.user.account;

import com.ss.android.article.base.R;

/**
 * Shows the seconds before a code may be sent again on the resend button.
 */
public class ChangeCodeCountdown implements CountdownTimer.Callback {
    private final AccountInputHelper.ChangeMobileCodeFragment fragment;

    public ChangeCodeCountdown(AccountInputHelper.ChangeMobileCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTick(int secondsLeft) {
        // Ticks can still arrive after the fragment has left its activity, where getString would
        // throw.
        if (!fragment.isAdded()) {
            return;
        }
        // At 0 the button is enabled with the plain resend text; at 45 it stays disabled and shows
        // 45.
        fragment.resendButton.setEnabled(secondsLeft <= 0);
        fragment.resendButton.setText(secondsLeft > 0
                ? fragment.getString(R.string.mine_resend_code_countdown, secondsLeft)
                : fragment.getString(R.string.mine_resend_code));
    }
}
