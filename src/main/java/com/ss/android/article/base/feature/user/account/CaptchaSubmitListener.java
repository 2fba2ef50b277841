package com.ss.android.article.base.feature.user.account;

/**
 * The captcha dialog of a page: a submitted captcha repeats the page's request with it.
 */
public class CaptchaSubmitListener implements AccountInputHelper.CaptchaDialogFragment.CaptchaListener {
    private final AccountInputHelper.MobileBaseFragment fragment;
    private final AccountPresenter.AccountResponse response;

    public CaptchaSubmitListener(AccountInputHelper.MobileBaseFragment fragment, AccountPresenter.AccountResponse response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void onCaptchaSubmit(String input, int scenario) {
        fragment.onCaptchaResult(input, scenario);
    }

    @Override
    public void onCancel() {
        fragment.dismissCaptcha();
    }

    /** Asks for another captcha image; the page's handler shows it in the dialog. */
    void requestNewCaptcha(int scenario) {
        fragment.presenter.refreshCaptcha(fragment.messageHandler, scenario != 0 ? scenario : response.captchaScenario);
    }
}
