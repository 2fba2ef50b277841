package com.ss.android.article.base.feature.user.account;

import android.view.View;

/**
 * The text before the agreement link: checks or unchecks the agreement.
 */
public class AgreementLinkListener implements View.OnClickListener {
    private final AccountInputHelper.MobileInputFragment fragment;

    public AgreementLinkListener(AccountInputHelper.MobileInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.agreementCheckBox.toggle();
    }
}
