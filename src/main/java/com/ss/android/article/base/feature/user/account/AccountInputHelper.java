/*
 * Runs the screens of a mobile-number account flow as nested fragments, with a few static input
 * helpers. The screens cover password login, registration, binding a number, finding, resetting or
 * changing a password, and changing the number. Every screen extends MobileBaseFragment, which
 * takes a PageState from the hosting MobileActivity, sends requests through an AccountPresenter
 * and receives the replies as Messages in handleMessage. Subclass handlers log events and update
 * state, then call up the chain, where what 10 carries the success branches and 11 the error and
 * captcha branches. Pages in a pair share one PageState, so the number, send time and interval
 * recorded on the first page seed the second page's countdown.
 */
package com.ss.android.article.base.feature.user.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.android.dialog.LoginDialogFactory;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.user.social.EditProfileActivity;
import com.ss.android.article.base.utils.intent.IntentBuilder;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.InputValidator;
import com.ss.android.common.util.PromptBuilder;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * Acts only as a namespace: every member is static, and the fragments create the next page
 * themselves through createNextFragment.
 */
public final class AccountInputHelper {

    // when set, sending a verification SMS asks the user for confirmation first
    static boolean showSendConfirm = false;

    /**
     * Pairs an EditText with its clear view and returns quietly when either is null. Visibility is
     * set once up front from the current text and focus, because the listeners only react to later
     * events. The focus listener already on the edit is handed to the new TextFocusListener
     * instead of being simply overwritten, so callers that install a focus listener first, such as
     * attachFocusListener, must do so before this call.
     */
    public static void bindInputField(EditText edit, View clear) {
        if (edit == null || clear == null) {
            return;
        }
        updateClearVisibility(clear, edit.getText(), edit.hasFocus());
        edit.setOnFocusChangeListener(new TextFocusListener(edit, clear, edit.getOnFocusChangeListener()));
        clear.setOnClickListener(new ClearClickListener(edit));
        edit.addTextChangedListener(new ClearTextWatcher(clear, edit));
    }

    /**
     * Changes the static flag for every later sendCode call in any MobileInputFragment, including
     * pages already on screen.
     */
    public static void setShowSendConfirm(boolean showSendConfirm) {
        AccountInputHelper.showSendConfirm = showSendConfirm;
    }

    /**
     * Installs focusListener together with the listener the view already has, passed as
     * WrappedFocusListener's second argument. Order therefore matters: the wrapper has to be
     * applied after bindInputField or attachFocusListener if it is to receive their listeners.
     */
    private static void wrapFocusListener(View view, View.OnFocusChangeListener focusListener) {
        view.setOnFocusChangeListener(new WrappedFocusListener(focusListener,
                view.getOnFocusChangeListener()));
    }

    /**
     * Adds a TextResourceWatcher built from the page's Resources and skips a null edit.
     * addTextChangedListener adds rather than replaces, so calling this twice on one field stacks
     * two watchers.
     */
    private static void attachTextWatcher(EditText edit, Resources res) {
        if (edit == null) {
            return;
        }
        edit.addTextChangedListener(new TextResourceWatcher(edit, res));
    }

    /**
     * Shows the clear view only while the field has focus and holds at least one character;
     * otherwise it becomes GONE and takes no layout space. For example, focus with text "1" gives
     * VISIBLE, and losing focus with the same text gives GONE. text must be non-null because
     * toString is called on it.
     */
    static void updateClearVisibility(View clearView, Editable text, boolean hasFocus) {
        if (!hasFocus) {
            clearView.setVisibility(View.GONE);
        } else {
            if (text.toString().length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared first page for registration, binding and password recovery: one number field, an
     * agreement checkbox and a next button. Subclasses choose the request scenario, the next page
     * and the failure logging. sendCode and handleMessage here decide whether a new code is needed
     * and move on once a send is confirmed.
     */
    abstract static class MobileInputFragment extends MobileBaseFragment {
        protected EditText mobileInput;
        protected TextView rightText;
        protected TextView nextButton;
        /**
         * Built in onActivityCreated and null until then.
         */
        InputValidator validator;
        protected View agreementLayout;
        CheckBox agreementCheckBox;

        private View mobileFrame;
        private ImageView clearMobile;
        private TextView agreementLink;
        private TextView leftOfAgreement;
        private TextView dividerLine;

        /**
         * Number taken from the "mobile" argument and copied into the shared state in
         * onActivityCreated; stays null when the fragment has no arguments.
         */
        private String presetMobile;

        /**
         * Private, yet reachable by the nested subclasses in this file because they share the
         * enclosing class; no class outside it can extend this one.
         */
        private MobileInputFragment() {
        }

        /**
         * Requests a code for mobile unless the last one is still usable. The send is skipped only
         * when all three hold: interval is zero or more, the number matches the stored one, and
         * codeSent is true; in that case the code page opens directly. Example: the same number,
         * codeSent true and interval 60 make canSendCode false, so no request goes out. mobile
         * must be non-null because equals is called on it.
         */
        protected void sendCode(String mobile) {
            // Without a PageState there is nowhere to record the number or the send time, so
            // nothing is sent.
            if (mobileState == null) {
                return;
            }
            boolean canSendCode = mobileState.interval < 0 || !mobile.equals(mobileState.mobile) ||
                    !mobileState.codeSent;
            if (!canSendCode) {
                switchFragment(createNextFragment());
                return;
            }

            // The number is stored before the optional confirmation, so it is kept even if the
            // dialog is cancelled; onCaptchaResult later resends to this stored value.
            mobileState.mobile = mobile;

            // With confirmation enabled, the request waits for the positive button's
            // SendConfirmListener; the negative button is given no listener.
            if (showSendConfirm) {
                AlertDialogs.DialogBuilder builder = LoginDialogFactory.create(getActivity());
                builder.setMessage(R.string.send_text_message_confirm);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ssl_cancel, null);
                builder.setPositiveButton(R.string.ss_label_continue, new SendConfirmListener(this, mobile));
                builder.show();
                return;
            } else {
                // The progress dialog opens before the request and is closed in handleMessage when
                // an account response arrives; the captcha argument is null on the first attempt.
                showProgressDialog();
                presenter.sendCode(messageHandler, mobile, null, getScenario());
            }
        }

        protected abstract int getScenario();

        protected abstract Fragment createNextFragment();

        /**
         * Reached at the end of the subclass handlers, which call super into it. Messages are
         * dropped when the fragment isn't ready, the activity is gone, or obj is not an
         * AccountResponse. Only a what 10 MobileResponse is handled here; everything else goes on
         * to MobileBaseFragment for error and captcha handling.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isFragmentReady() || msg.obj == null || getActivity() == null) {
                return;
            }
            if (!(msg.obj instanceof AccountPresenter.AccountResponse) || mobileState == null) {
                return;
            }
            dismissProgressDialog();
            if (msg.what == 10 && msg.obj instanceof AccountPresenter.MobileResponse) {
                // code sent, go on to the page where it is entered
                dismissCaptcha();
                AccountPresenter.MobileResponse resp = (AccountPresenter.MobileResponse) msg.obj;
                // interval and sentAt are recorded before the switch because the next page builds
                // its CountdownTimer from them. codeSent lets a later sendCode with the same
                // number skip the request.
                mobileState.interval = resp.interval;
                mobileState.sentAt = System.currentTimeMillis();
                mobileState.codeSent = true;
                switchFragment(createNextFragment());
                return;
            }
            super.handleMessage(msg);
        }

        /**
         * Repeats the send for the stored number, this time with the captcha text; the scenario
         * argument is ignored in favour of getScenario().
         */
        @Override
        protected void onCaptchaResult(String input, int scenario) {
            if (mobileState == null) {
                return;
            }
            showProgressDialog();

            presenter.sendCode(messageHandler, mobileState.mobile, input, getScenario());
        }

        protected abstract void onNextFailed();

        /**
         * Applies day or night resources to this page's own views, passing each id through
         * ThemeResolver with nightMode. applyTheme calls it after the shared title-bar views are
         * themed, and the views it touches are assigned only in onCreateView.
         */
        @Override
        protected void refreshTheme() {
            Resources res = getResources();
            ViewUtils.setBackgroundRes(mobileFrame,
                ThemeResolver.resolve(R.drawable.login_box, nightMode));
            mobileInput.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi1, nightMode)));
            mobileInput.setHintTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3, nightMode)));
            clearMobile.setImageResource(ThemeResolver.resolve(R.drawable.ic_close, nightMode));
            nextButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.btn_mobile_login, nightMode)));
            agreementCheckBox.setTextColor(res.getColor(ThemeResolver.resolve(R.color.check_text, nightMode)));
            leftOfAgreement.setTextColor(res.getColor(ThemeResolver.resolve(R.color.check_text, nightMode)));
            agreementLink.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.mobile_resend_btn, nightMode)));
            ViewUtils.setBackgroundRes(nextButton,
                ThemeResolver.resolve(R.drawable.login_btn_bg, nightMode));
            agreementCheckBox.setButtonDrawable(ThemeResolver.resolve(R.drawable.ic_login_checkbox, nightMode));
            ViewUtils.setBackgroundRes(dividerLine,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
        }

        /**
         * Inflates the page and keeps references to its views. rightText is coloured here, not in
         * refreshTheme, so a later night-mode change does not recolour it.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.mobile_input_fragment, container, false);
            rightText = (TextView) v.findViewById(R.id.right_text);
            rightText.setTextColor(getResources().getColorStateList(
                    ThemeResolver.resolve(R.color.mobile_resend_btn, nightMode)));
            mobileInput = (EditText) v.findViewById(R.id.mobile_input);
            clearMobile = (ImageView) v.findViewById(R.id.clear_mobile);
            mobileFrame = v.findViewById(R.id.mobile_frame);
            nextButton = (TextView) v.findViewById(R.id.next_btn);
            agreementCheckBox = (CheckBox) v.findViewById(R.id.user_agreement_cb);
            agreementLink = (TextView) v.findViewById(R.id.user_agreement_link);
            leftOfAgreement = (TextView) v.findViewById(R.id.left_of_agreement);
            agreementLayout = v.findViewById(R.id.user_agreement_layout);
            dividerLine = (TextView) v.findViewById(R.id.divider_line);
            return v;
        }

        /**
         * super must run first because it creates mobileState, presenter and messageHandler.
         * Listener order matters too: attachFocusListener installs its focus listener before
         * bindInputField receives it and wraps it.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mobileState == null) {
                return;
            }
            // A number passed as an argument overrides whatever the shared state already holds,
            // even an empty string, because only null is skipped.
            if (presetMobile != null) {
                mobileState.mobile = presetMobile;
            }
            attachFocusListener(mobileInput);
            final int mobileMaxLength = getActivity().getResources().getInteger(R.integer.mobile_max_length);
            // Rules are checked in this order: the number is non-empty, it meets the length rule
            // against mobile_max_length, and the agreement box is checked. The validator is kept
            // in a field so it can be run later, outside this method.
            validator = InputValidator.create(getActivity())
                    .requireNotEmpty(mobileInput, R.string.error_mobile_empty)
                    .requireLength(mobileInput, mobileMaxLength, R.string.error_mobile_length)
                    .requireChecked(agreementCheckBox, R.string.error_user_agreement_disagree);
            // Prefills the field from the state and puts the cursor after the last digit;
            // setSelection is skipped for an empty number.
            mobileInput.setText(mobileState.mobile);
            if (!TextUtils.isEmpty(mobileState.mobile)) {
                mobileInput.setSelection(mobileState.mobile.length());
            }
            leftOfAgreement.setOnClickListener(new AgreementLinkListener(this));
            attachTextWatcher(mobileInput, getResources());
            bindInputField(mobileInput, clearMobile);
            // Added as a separate watcher from the one bindInputField attached; text watchers run
            // in the order they were added.
            MobileInputWatcher mobileInputWatcher = new MobileInputWatcher(this);
            mobileInput.addTextChangedListener(mobileInputWatcher);
            nextButton.setOnClickListener(new MobileNextListener(this));
            agreementLink.setOnClickListener(new MobileResendListener(this));

            // the next button is only enabled once a mobile number is present
            if (mobileInput == null || TextUtils.isEmpty(mobileInput.getText())) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }

        /**
         * Reads the optional "mobile" argument before the view exists; onActivityCreated applies
         * it once the state is available.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                presetMobile = bundle.getString("mobile"); // init phone number
            }
        }
    }

    /**
     * Password login page with number and password fields, plus links to password recovery and
     * registration. Uses the activity's login PageState and, on success, publishes the user info
     * and closes the activity with RESULT_OK.
     */
    public static class LoginFragment extends MobileBaseFragment {

        EditText mobileInput;
        EditText passwordInput;
        TextView loginButton;
        InputValidator validator;
        private View loginBox;
        private TextView forgetButton;
        private TextView registerButton;
        private View mobileFrame;
        private View passwordFrame;
        private ImageView clearPassword;
        private ImageView clearMobile;
        private TextView horizontalLine;
        private TextView dividerLine;

        /**
         * Holds either the "mobile" argument or, when there are no arguments at all, the last
         * successfully logged-in value.
         */
        private String presetMobile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 优先从创建时传递的bundle中读取
            Bundle bundle = this.getArguments();
            // Arguments win even when they hold no "mobile" key; presetMobile is then null, and
            // the stored last-login value is not consulted.
            if (bundle != null) {
                presetMobile = bundle.getString("mobile");
            } else {
                presetMobile = ArticleAppData.getInstance().getLastLoginMobile();
            }
        }

        /**
         * Deals with LoginResponse itself and passes every other account response to
         * MobileBaseFragment.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isAccountResponse(msg)) {
                return;
            }
            dismissProgressDialog();
            if (msg.obj instanceof AccountPresenter.LoginResponse) {
                AccountPresenter.LoginResponse loginResponse = (AccountPresenter.LoginResponse) msg.obj;
                // what 10 means success. The response's userId is saved as the last login value,
                // which onCreate reads back the next time. Message 1001 carrying userInfo is
                // posted through AccountManager, and the activity finishes with RESULT_OK. The
                // cast requires the host to be a MobileActivity.
                if (msg.what == 10) {
                    logger.logEvent(getActivity(), "login_success");

                    // 保存最近一次登录成功的手机号或UserId
                    ArticleAppData.getInstance().setLastLoginMobile(loginResponse.userId);
                    // post message to notify others
                    Message notify = Message.obtain(messageHandler, 1001, loginResponse.userInfo);
                    AccountManager.getInstance().postMessage(notify);
                    MobileActivity activity = (MobileActivity) getActivity();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    return;
                }
                // Any other what counts as a failure. A non-empty errorMessage is shown in a
                // dialog and returns early, so MobileBaseFragment's captcha handling never sees
                // that message; an empty one falls through to super.
                logger.logEvent(getActivity(), "login_error");
                if (!StringUtils.isEmpty(loginResponse.errorMessage)) {
                    AlertDialogs.DialogBuilder builder = ArticleAppData.getInstance().createDialogBuilder(getActivity());
                    builder.setMessage(loginResponse.errorMessage);
                    builder.setPositiveButton(R.string.ok, new LoginErrorOkListener(this));
                    builder.setNegativeButton(R.string.cancel, new LoginErrorCancelListener(this));
                    builder.show();
                    return;
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Keeps references to the login layout's views; none of them is themed until refreshTheme
         * runs.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.mobile_login_fragment, container, false);
            loginBox = v.findViewById(R.id.login_box);
            loginButton = (TextView) v.findViewById(R.id.login_btn);
            forgetButton = (TextView) v.findViewById(R.id.forget);
            registerButton = (TextView) v.findViewById(R.id.register);
            passwordInput = (EditText) v.findViewById(R.id.password_input);
            clearPassword = (ImageView) v.findViewById(R.id.clear_password);
            mobileInput = (EditText) v.findViewById(R.id.mobile_input);
            clearMobile = (ImageView) v.findViewById(R.id.clear_mobile);
            mobileFrame = v.findViewById(R.id.mobile_frame);
            passwordFrame = v.findViewById(R.id.password_frame);
            horizontalLine = (TextView) v.findViewById(R.id.horizontal_line);
            dividerLine = (TextView) v.findViewById(R.id.divider_line);
            return v;
        }

        @Override
        protected void refreshTheme() {
            Resources res = getResources();
            ViewUtils.setBackgroundRes(loginBox,
                ThemeResolver.resolve(R.drawable.login_box, nightMode));
            mobileInput.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi1, nightMode)));
            mobileInput.setHintTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3, nightMode)));
            clearMobile.setImageResource(ThemeResolver.resolve(R.drawable.ic_close, nightMode));
            passwordInput.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi1, nightMode)));
            passwordInput.setHintTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3, nightMode)));
            clearPassword.setImageResource(ThemeResolver.resolve(R.drawable.ic_close, nightMode));
            loginButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.btn_mobile_login, nightMode)));
            ViewUtils.setBackgroundRes(loginButton,
                ThemeResolver.resolve(R.drawable.login_btn_bg, nightMode));
            registerButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.btn_mobile_register, nightMode)));
            forgetButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.btn_mobile_find_pwd, nightMode)));
            ViewUtils.setBackgroundRes(dividerLine,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
            ViewUtils.setBackgroundRes(horizontalLine,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
        }

        /**
         * Uses the login state, which ChangeMobileCodeFragment also overwrites with the new number
         * after a successful change.
         */
        @Override
        protected MobileActivity.PageState createState() {
            return getLoginState();
        }

        /**
         * Prefills the number and chooses the field that first gets focus. A stored number at
         * least mobile_max_length characters long is taken as complete, so focus goes to the
         * password. Otherwise the cursor goes to the end of the number and the number field keeps
         * focus; an empty number gives selection 0.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getActivity() == null || mobileState == null) {
                return;
            }
            // Only a non-empty preset replaces the state's number; MobileInputFragment accepts any
            // non-null one.
            if (!StringUtils.isEmpty(presetMobile)) {
                mobileState.mobile = presetMobile;
            }
            int mobileMaxLength = getActivity().getResources().getInteger(R.integer.mobile_max_length);
            // Requires a non-empty number, the length rule against mobile_max_length and a
            // non-empty password; this page has no agreement check.
            validator = InputValidator.create(getActivity())
                    .requireNotEmpty(mobileInput, R.string.error_mobile_empty)
                    .requireLength(mobileInput, mobileMaxLength, R.string.error_mobile_length)
                    .requireNotEmpty(passwordInput, R.string.error_password_empty);
            title.setText(R.string.login_toutiao);
            mobileInput.setText(mobileState.mobile);
            if (!TextUtils.isEmpty(mobileState.mobile) &&
                    mobileState.mobile.length() >= mobileMaxLength) {
                attachFocusListener(passwordInput);
            } else {
                mobileInput.setSelection(TextUtils.isEmpty(mobileState.mobile) ? 0 : mobileState.mobile.length());
                attachFocusListener(mobileInput);
            }
            attachTextWatcher(mobileInput, getResources());
            bindInputField(mobileInput, clearMobile);
            attachTextWatcher(passwordInput, getResources());
            bindInputField(passwordInput, clearPassword);
            // One LoginWatcher instance is attached to both fields, so an edit in either runs the
            // same watcher.
            LoginWatcher watcher = new LoginWatcher(this);
            passwordInput.addTextChangedListener(watcher);
            mobileInput.addTextChangedListener(watcher);
            loginButton.setOnClickListener(new LoginButtonListener(this));
            forgetButton.setOnClickListener(new ForgetPasswordListener(this));
            registerButton.setOnClickListener(new RegisterClickListener(this));
        }


        /**
         * Runs after onActivityCreated and after the framework restores the EditText's saved text,
         * so the setText here wins. A pendingMobile is used only once: it replaces the number and
         * is then cleared, so a later restore shows the plain stored number.
         */
        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            if (mobileState == null) {
                return;
            }
            if (!TextUtils.isEmpty(mobileState.pendingMobile)) {
                mobileState.mobile = mobileState.pendingMobile;
                mobileState.pendingMobile = null;
            }
            mobileInput.setText(mobileState.mobile);
        }

        /**
         * Repeats the login with the stored number, the current password text and the captcha
         * answer; no progress dialog is opened here.
         */
        @Override
        protected void onCaptchaResult(String input, int scenario) {
            if (mobileState != null) {
                presenter.login(messageHandler, mobileState.mobile, passwordInput.getText().toString(), input);
            }
        }
    }

    /**
     * Code-plus-new-password page for changing the password. Codes are requested with scenario 14,
     * and the submission calls changePassword with code, password and captcha but not the number.
     */
    public static class ChangePasswordFragment extends PasswordResetFragment {

        @Override
        protected void requestCode(String input) {
            if (mobileState != null) {
                presenter.sendCode(messageHandler, mobileState.mobile, input, 14);
            }
        }

        @Override
        protected void onInvalidInput() {
            // do nothing
        }

        /**
         * Only a ChangePasswordResponse leads to a toast and finishes the activity with RESULT_OK;
         * other response types are ignored here.
         */
        @Override
        protected void onAccountResult(AccountPresenter.AccountResponse response) {
            if (response instanceof AccountPresenter.ChangePasswordResponse) {
                ViewUtils.showToast(getActivity(), R.drawable.doneicon_popup_textpage,
                        R.string.change_password_success);
                MobileActivity activity = (MobileActivity) getActivity();
                // Set result to finish activity
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        protected void submitCredentials(String code, String password, String captcha) {
            presenter.changePassword(messageHandler, code, password, captcha);
        }

        /**
         * Runs the shared setup first, then replaces the title and button text that
         * PasswordResetFragment set.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            title.setText(R.string.change_password);
            nextButton.setText(R.string.confirm_change);
        }
    }

    /**
     * Base for pages that take a verification code and a password for the number held in
     * PageState. Subclasses choose how to request a code (requestCode), how to submit
     * (submitCredentials) and how to react to the result (onAccountResult). This class handles the
     * resend countdown, focus and validation, and the countdown is seeded from sentAt and interval
     * saved by the previous page.
     */
    static abstract class PasswordResetFragment extends MobileBaseFragment {

        protected TextView prompt;
        protected EditText codeInput;
        protected EditText passwordInput;
        protected TextView nextButton;
        protected InputValidator validator;
        TextView resendButton;
        ScrollView scrollView;
        /**
         * Created in onActivityCreated from the state's sentAt and interval. It is stopped in
         * onPause, started in onResume, and restarted whenever a new send is confirmed.
         */
        private CountdownTimer countdown;
        private View codeFrame;
        private View passwordFrame;
        private ImageView clearCode;
        private ImageView clearPassword;
        private TextView horizontalLine;
        private TextView dividerLine;
        private View mobileInputFrame;

        private PasswordResetFragment() {
        }

        /**
         * The scenario tells what the captcha guarded: 6 and 15 repeat the submission with the
         * current code and password, and any other value asks for a new code. Example: scenario 15
         * calls submitCredentials, while scenario 9 calls requestCode.
         */
        @Override
        protected void onCaptchaResult(String input, int scenario) {
            switch (scenario) {
                case 6:
                case 15:
                    showProgressDialog();
                    submitCredentials(codeInput.getText().toString(), passwordInput.getText().toString(), input);
                    break;
                default:
                    requestCode(input);
                    break;
            }
        }

        /**
         * Subclass handlers log first and then call this. A what 10 MobileResponse restarts the
         * countdown from the new send time. Any other what 10 account response that is not a
         * CaptchaResponse goes to onAccountResult. Everything else, including every what 11,
         * reaches MobileBaseFragment. The progress dialog is closed for each message that passes
         * the guard.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isFragmentReady() || getActivity() == null || mobileState == null) {
                return;
            }
            dismissProgressDialog();
            switch (msg.what) {
                case 10:
                    if (msg.obj instanceof AccountPresenter.MobileResponse) {
                        dismissCaptcha();
                        AccountPresenter.MobileResponse resp = (AccountPresenter.MobileResponse) msg.obj;
                        mobileState.interval = resp.interval;
                        mobileState.sentAt = System.currentTimeMillis();
                        countdown.restart(mobileState.sentAt, mobileState.interval);
                        return;
                    } else if (msg.obj instanceof AccountPresenter.AccountResponse &&
                            !(msg.obj instanceof AccountPresenter.CaptchaResponse)) {
                        onAccountResult((AccountPresenter.AccountResponse) msg.obj);
                        return;
                    }
                    // A null obj fails both instanceof tests and falls through to super, which
                    // drops it.
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        protected abstract void submitCredentials(String code, String password, String captcha);

        protected abstract void onInvalidInput();

        protected abstract void onAccountResult(AccountPresenter.AccountResponse response);

        protected abstract void requestCode(String input);

        /**
         * Themes this page's views and rebuilds the prompt around the stored number; with no
         * state, the number part is left empty. Subclasses that show a different prompt overwrite
         * it after calling this.
         */
        @Override
        protected void refreshTheme() {
            Resources res = getResources();
            int highlightTextColor = res.getColor(
                    ThemeResolver.resolve(R.color.mobile_highlight_text, nightMode));
            ViewUtils.setBackgroundRes(mobileInputFrame,
                ThemeResolver.resolve(R.drawable.login_box, nightMode));
            prompt.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3,nightMode)));
            codeInput.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi1,nightMode)));
            codeInput.setHintTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3,nightMode)));
            clearCode.setImageResource(ThemeResolver.resolve(R.drawable.ic_close, nightMode));
            passwordInput.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi1, nightMode)));
            passwordInput.setHintTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3, nightMode)));
            clearPassword.setImageResource(ThemeResolver.resolve(R.drawable.ic_close, nightMode));
            resendButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.mobile_resend_btn, nightMode)));
            nextButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.btn_mobile_login, nightMode)));
            ViewUtils.setBackgroundRes(nextButton,
                ThemeResolver.resolve(R.drawable.login_btn_bg, nightMode));
            ViewUtils.setBackgroundRes(dividerLine,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
            ViewUtils.setBackgroundRes(horizontalLine,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
            prompt.setText(new PromptBuilder()
                    .append(getString(R.string.reset_password_prompt1))
                    .append(mobileState == null ? "" : mobileState.mobile)
                    .append(getString(R.string.reset_password_prompt2))
                    .build());
        }

        /**
         * ChangeMobileCodeFragment inflates the same layout and hides its password row.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.mobile_code_password_fragment, container, false);
            mobileInputFrame = v.findViewById(R.id.mobile_input_frame);
            nextButton = (TextView) v.findViewById(R.id.next_btn);
            codeInput = (EditText) v.findViewById(R.id.code_input);
            clearCode = (ImageView) v.findViewById(R.id.clear_code);
            codeFrame = v.findViewById(R.id.code_frame);
            passwordInput = (EditText) v.findViewById(R.id.password_input);
            clearPassword = (ImageView) v.findViewById(R.id.clear_password);
            passwordFrame = v.findViewById(R.id.password_frame);
            resendButton = (TextView) v.findViewById(R.id.resend_btn);
            prompt = (TextView) v.findViewById(R.id.prompt);
            scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
            horizontalLine = (TextView) v.findViewById(R.id.horizontal_line);
            dividerLine = (TextView) v.findViewById(R.id.divider_line);
            return v;
        }

        /**
         * Defaults to the bind state, which is shared with BindMobileFragment and
         * FindPasswordFragment; RegisterLoginFragment overrides it with the register state.
         */
        @Override
        protected MobileActivity.PageState createState() {
            return getBindState();
        }

        /**
         * Needs the state because the prompt and the countdown read the number and the send time
         * from it. Listener order is attachFocusListener, then bindInputField, then
         * wrapFocusListener on the password, so each wrapper receives the listener installed
         * before it.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mobileState == null) {
                return;
            }
            attachFocusListener(codeInput);
            bindInputField(codeInput, clearCode);
            bindInputField(passwordInput, clearPassword);
            FormWatcher formWatcher = new FormWatcher(this);
            codeInput.addTextChangedListener(formWatcher);
            passwordInput.addTextChangedListener(formWatcher);
            wrapFocusListener(passwordInput, new PasswordFocusListener(this));
            int highlightTextColor = getResources().getColor(
                    ThemeResolver.resolve(R.color.mobile_highlight_text, nightMode));
            // Only checks that code and password are non-empty; a subclass's onInvalidInput may
            // log which of them was blank.
            validator = InputValidator.create(getActivity())
                    .requireNotEmpty(codeInput, R.string.error_code_empty)
                    .requireNotEmpty(passwordInput, R.string.error_password_empty);
            // Default title and button text; ChangePasswordFragment, RegisterLoginFragment and
            // BindPasswordFragment replace both after calling super.
            title.setText(R.string.find_password);
            nextButton.setText(R.string.btn_login);
            prompt.setText(new PromptBuilder()
                    .append(getString(R.string.reset_password_prompt1))
                    .append(mobileState.mobile)
                    .append(getString(R.string.reset_password_prompt2))
                    .build());
            // Built here but started only in onResume, which runs after onActivityCreated.
            countdown = new CountdownTimer(mobileState.sentAt, mobileState.interval, new ResetCountdownCallback(this));
            resendButton.setOnClickListener(new ResetResendListener(this));
            nextButton.setOnClickListener(new ResetSubmitListener(this));

            // the next button is only enabled once code and password are present
            if (passwordInput == null || TextUtils.isEmpty(passwordInput.getText()) ||
                codeInput == null ||
                TextUtils.isEmpty(codeInput.getText())) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }

        /**
         * Stops the countdown while the page is not in front; onResume starts the same instance
         * again.
         */
        @Override
        public void onPause() {
            super.onPause();
            if (countdown != null) {
                countdown.stop();
            }
        }


        @Override
        public void onResume() {
            super.onResume();
            if (countdown != null) {
                countdown.start();
            }
        }
    }

    /**
     * First page of password recovery. It sends a code with scenario 4, hides the agreement row
     * and continues to ResetPasswordFragment, which shares the bind PageState with it.
     */
    public static class FindPasswordFragment extends MobileInputFragment {

        @Override
        protected int getScenario() {
            return 4;
        }

        @Override
        protected Fragment createNextFragment() {
            return new ResetPasswordFragment();
        }

        @Override
        protected void onNextFailed() {
            logger.logEvent(getActivity(), "find_password_next_error");
        }

        /**
         * Only logs the outcome of a MobileResponse. MobileInputFragment.handleMessage then
         * records the send and moves to the next page, or passes errors on to MobileBaseFragment.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isAccountResponse(msg)) {
                return;
            }
            final AccountPresenter.AccountResponse response = (AccountPresenter.AccountResponse) msg.obj;

            dismissProgressDialog();
            if (response instanceof AccountPresenter.MobileResponse) {
                if (msg.what == 10) {
                    logger.logEvent(getActivity(), "find_password_next");
                } else {
                    logger.logEvent(getActivity(), "find_password_next_error");
                }
            }
            super.handleMessage(msg);
        }

        @Override
        protected MobileActivity.PageState createState() {
            return getBindState();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            title.setText(R.string.find_password);
            agreementLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Second page of password recovery: a code plus a new password for the number kept in the bind
     * state.
     */
    public static class ResetPasswordFragment extends PasswordResetFragment {

        /**
         * Logs success or error for a ResetPasswordResponse and always delegates; on what 10,
         * PasswordResetFragment then passes the response to onAccountResult.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isAccountResponse(msg)) {
                return;
            }

            final AccountPresenter.AccountResponse response = (AccountPresenter.AccountResponse) msg.obj;
            if (response instanceof AccountPresenter.ResetPasswordResponse) {
                if (msg.what == 10) {
                    logger.logEvent(getActivity(), "reset_password_next");
                } else {
                    logger.logEvent(getActivity(), "reset_password_next_error");
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Resending uses scenario 5, not the first page's 4, and logs a retry event first.
         */
        @Override
        protected void requestCode(String input) {
            if (mobileState != null) {
                logger.logEvent(getActivity(), "reset_password_retry");
                presenter.sendCode(messageHandler, mobileState.mobile, input, 5);
            }
        }

        @Override
        protected void onInvalidInput() {
            // do nothing
        }

        /**
         * On success, saves the number as the last login value, posts message 1001 with the
         * returned userInfo and finishes with RESULT_OK, as a password login does.
         */
        @Override
        protected void onAccountResult(AccountPresenter.AccountResponse response) {
            if (response instanceof AccountPresenter.ResetPasswordResponse) {
                if (mobileState != null) {
                    ViewUtils.showToast(getActivity(), R.drawable.doneicon_popup_textpage,
                            R.string.change_password_success);
                    ArticleAppData.getInstance().setLastLoginMobile(mobileState.mobile);
                    Message notify = Message.obtain(messageHandler, 1001,
                            ((AccountPresenter.ResetPasswordResponse) response).userInfo);
                    AccountManager.getInstance().postMessage(notify);
                    MobileActivity activity = (MobileActivity) getActivity();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }

        /**
         * Skipped without a state, since the number comes from there.
         */
        @Override
        protected void submitCredentials(String code, String password, String captcha) {
            if (mobileState != null) {
                presenter.resetPassword(messageHandler, mobileState.mobile, code, password, captcha);
            }
        }
    }

    /**
     * First registration page: scenario 1, RegisterLoginFragment as the next page, the register
     * PageState, and a login shortcut in the title bar.
     */
    public static class RegisterMobileFragment extends MobileInputFragment {

        @Override
        protected int getScenario() {
            return 1;
        }

        @Override
        protected Fragment createNextFragment() {
            return new RegisterLoginFragment();
        }

        @Override
        protected void onNextFailed() {
            logger.logEvent(getActivity(), "register_next_error");
        }

        @Override
        protected MobileActivity.PageState createState() {
            return getRegisterState();
        }

        /**
         * Sets codeSent from the MobileResponse outcome, so a failed send makes the next sendCode
         * request again. A what 11 response with errorCode 1001 ends here with a dialog that
         * offers to log in instead. Anything else goes on to MobileInputFragment.handleMessage.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isFragmentReady() || !isAccountResponse(msg)) {
                return;
            }

            if (null == mobileState) {
                return;
            }

            dismissProgressDialog();

            final AccountPresenter.AccountResponse response = (AccountPresenter.AccountResponse) msg.obj;
            if (response instanceof AccountPresenter.MobileResponse) {
                if (msg.what == 10) {
                    logger.logEvent(getActivity(), "register_next");
                    mobileState.codeSent = true;
                } else {
                    logger.logEvent(getActivity(), "register_next_error");
                    mobileState.codeSent = false;
                }
            }

            // the number is already registered
            if (msg.what == 11 && response.errorCode == 1001) {
                logger.logEvent(getActivity(), "register_next_exist");
                AlertDialogs.DialogBuilder builder = ArticleAppData.getInstance().createDialogBuilder(getActivity());
                // The dialog text is filled in with the number from the response, which is cast to
                // MobileResponse.
                builder.setMessage(getString(R.string.mobile_registered,
                        ((AccountPresenter.MobileResponse) response).mobile));
                builder.setPositiveButton(R.string.goto_login, new GotoLoginListener(this));
                builder.setNegativeButton(R.string.cancel, new RegisterCancelListener(this));
                builder.show();
                return;
            }
            super.handleMessage(msg);
        }

        /**
         * Shows the agreement row and puts a login shortcut in rightText, wired to
         * RegisterLoginListener.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            title.setText(R.string.register_by_mobile_title);
            agreementLayout.setVisibility(View.VISIBLE);
            rightText.setText(R.string.btn_login_normal);
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(new RegisterLoginListener(this));
        }
    }

    /**
     * Second registration page: code plus password, submitted through presenter.register. Success
     * posts the user info and opens EditProfileActivity, and the activity finishes only when that
     * screen returns.
     */
    public static class RegisterLoginFragment extends PasswordResetFragment {

        @Override
        protected void requestCode(String input) {
            if (mobileState != null) {
                presenter.sendCode(messageHandler, mobileState.mobile, input, 2);
            }
        }

        @Override
        protected void submitCredentials(String code, String password, String captcha) {
            if (mobileState != null) {
                presenter.register(messageHandler, mobileState.mobile, code, password, captcha);
            }
        }

        /**
         * When validator.isEmpty() returns false, logs one event for a blank code and another for
         * a blank password; both fire if both fields are blank.
         */
        @Override
        protected void onInvalidInput() {
            if (!validator.isEmpty()) {
                if (StringUtils.isEmpty(codeInput.getText().toString())) {
                    logger.logEvent(getActivity(), "register_login_noauth");
                }
                if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                    logger.logEvent(getActivity(), "register_login_nopsw");
                }
            }
        }

        /**
         * Publishes the new user's info as message 1001, then starts EditProfileActivity with
         * request code 12, which onActivityResult waits for.
         */
        @Override
        protected void onAccountResult(AccountPresenter.AccountResponse response) {
            if (response instanceof AccountPresenter.RegisterLoginResponse) {
                AccountPresenter.RegisterLoginResponse registerLoginResponse =
                        (AccountPresenter.RegisterLoginResponse) response;
                // broadcast
                Message notify = Message.obtain(messageHandler, 1001,
                        registerLoginResponse.userInfo);
                AccountManager.getInstance().postMessage(notify);
                IntentBuilder.from(this).to(EditProfileActivity.class)
                        .requestCode(12).start();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isAccountResponse(msg)) {
                return;
            }

            final AccountPresenter.AccountResponse response = (AccountPresenter.AccountResponse) msg.obj;

            if (response instanceof AccountPresenter.RegisterLoginResponse) {
                if (msg.what == 10) {
                    logger.logEvent(getActivity(), "register_login_success");
                } else {
                    logger.logEvent(getActivity(), "register_login_fail");
                }
            }
            super.handleMessage(msg);
        }

        /**
         * super first builds the reset-password prompt and themes the views; this then replaces
         * the prompt with the registration text. Without a state, the theming still runs and the
         * first prompt stays.
         */
        @Override
        protected void refreshTheme() {
            super.refreshTheme();
            if (mobileState == null) {
                return;
            }
            int highlightTextColor = getResources().getColor(
                ThemeResolver.resolve(R.color.mobile_highlight_text, nightMode));
            prompt.setText(new PromptBuilder()
                .append(getString(R.string.register_prompt1))
                .append(mobileState.mobile)
                .append(getString(R.string.register_prompt2))
                .build());
        }

        /**
         * Replaces the title, password hint, button label and prompt that PasswordResetFragment
         * set.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mobileState == null) {
                return;
            }
            int highlightTextColor = getResources().getColor(
                    ThemeResolver.resolve(R.color.mobile_highlight_text, nightMode));
            title.setText(R.string.register_by_mobile_title);
            passwordInput.setHint(R.string.password_register_hint);
            nextButton.setText(getResources().getString(R.string.label_commit));
            prompt.setText(new PromptBuilder()
                    .append(getString(R.string.register_prompt1))
                    .append(mobileState.mobile)
                    .append(getString(R.string.register_prompt2))
                    .build());
        }

        @Override
        protected MobileActivity.PageState createState() {
            return getRegisterState();
        }

        /**
         * Request code 12 is the EditProfileActivity started after registering, and any result
         * code from it ends the flow. The number is saved as the last login value, and the result
         * intent carries flow_type 1.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 12 && mobileState != null) {
                ArticleAppData.getInstance().setLastLoginMobile(mobileState.mobile);
                MobileActivity activity = (MobileActivity) getActivity();
                Intent i = new Intent();
                i.putExtra("flow_type", 1);
                // Set result to finish activity
                activity.setResult(Activity.RESULT_OK, i);
                activity.finish();
            }
        }

    }

    /**
     * First bind page: scenario 8, BindPasswordFragment as the next page, the bind PageState and a
     * visible agreement row. Its failure event name is the same as the registration page's.
     */
    public static class BindMobileFragment extends MobileInputFragment {

        @Override
        protected void onNextFailed() {
            logger.logEvent(getActivity(), "register_next_error");
        }

        @Override
        protected MobileActivity.PageState createState() {
            return getBindState();
        }

        @Override
        protected int getScenario() {
            return 8;
        }

        @Override
        protected Fragment createNextFragment() {
            return new BindPasswordFragment();
        }

        /**
         * Logs the MobileResponse outcome and then passes the message to
         * MobileInputFragment.handleMessage.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isAccountResponse(msg)) {
                return;
            }
            dismissProgressDialog();
            final AccountPresenter.AccountResponse response = (AccountPresenter.AccountResponse) msg.obj;
            if (response instanceof AccountPresenter.MobileResponse) {
                if (msg.what == 10) {
                    logger.logEvent(getActivity(), "register_next");
                } else {
                    logger.logEvent(getActivity(), "register_next_error");
                }
            }
            super.handleMessage(msg);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            title.setText(R.string.bind_mobile);
            agreementLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Second bind page: code plus password submitted through presenter.bindMobile; codes are
     * requested again with scenario 9.
     */
    public static class BindPasswordFragment extends PasswordResetFragment {

        @Override
        protected void requestCode(String input) {
            if (mobileState != null) {
                presenter.sendCode(messageHandler, mobileState.mobile, input, 9);
            }
        }

        @Override
        protected void onInvalidInput() {
            if (!validator.isEmpty()) {
                if (StringUtils.isEmpty(codeInput.getText().toString())) {
                    logger.logEvent(getActivity(), "binding_login_noauth");
                }
                if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                    logger.logEvent(getActivity(), "binding_login_nopsw");
                }
            }
        }

        /**
         * A BindResponse shows a toast, stores the bound number as the last login value and
         * finishes with RESULT_OK; nothing is posted to AccountManager here.
         */
        @Override
        protected void onAccountResult(AccountPresenter.AccountResponse response) {
            if (response instanceof AccountPresenter.BindResponse) {
                if (mobileState != null) {
                    ViewUtils.showToast(getActivity(), R.drawable.doneicon_popup_textpage,
                            R.string.bind_mobile_success);
                    ArticleAppData.getInstance().setLastLoginMobile(mobileState.mobile);
                    MobileActivity activity = (MobileActivity) getActivity();
                    // Set result to finish activity
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isAccountResponse(msg)) {
                return;
            }

            final AccountPresenter.AccountResponse response = (AccountPresenter.AccountResponse) msg.obj;

            if (response instanceof AccountPresenter.BindResponse) {
                if (msg.what == 10) {
                    logger.logEvent(getActivity(), "binding_success");
                } else {
                    logger.logEvent(getActivity(), "binding_login_error");
                }
            }
            super.handleMessage(msg);
        }

        @Override
        protected void submitCredentials(String code, String password, String captcha) {
            if (mobileState != null) {
                presenter.bindMobile(messageHandler, mobileState.mobile, code, password, captcha);
            }
        }

        /**
         * Returns before super when there is no state, so in that case none of the page's views is
         * themed.
         */
        @Override
        protected void refreshTheme() {
            if (mobileState == null)
                return ;
            super.refreshTheme();
            int highlightTextColor = getResources().getColor(
                ThemeResolver.resolve(R.color.mobile_highlight_text, nightMode));
            prompt.setText(new PromptBuilder()
                .append(getString(R.string.register_prompt1))
                .append(mobileState.mobile)
                .append(getString(R.string.register_prompt2))
                .build());
        }

        /**
         * Replaces the title, password hint, button label and prompt set by PasswordResetFragment
         * with the bind versions.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mobileState == null) {
                return;
            }
            int highlightTextColor = getResources().getColor(
                ThemeResolver.resolve(R.color.mobile_highlight_text, nightMode));
            title.setText(R.string.bind_mobile);
            passwordInput.setHint(R.string.password_register_hint);
            nextButton.setText(R.string.confirm);
            prompt.setText(new PromptBuilder()
                    .append(getString(R.string.register_prompt1))
                    .append(mobileState.mobile)
                    .append(getString(R.string.register_prompt2))
                    .build());
        }

        @Override
        protected MobileActivity.PageState createState() {
            return getBindState();
        }

    }

    /**
     * Code-only page for changing the number. It reuses the code/password layout with the password
     * row hidden and checks the code with presenter.verifyCode. It shares the reset PageState with
     * ChangeMobileNumFragment, whose sentAt and interval seed its countdown.
     */
    public static class ChangeMobileCodeFragment extends MobileBaseFragment {
        protected TextView prompt;
        protected EditText codeInput;
        protected TextView nextButton;
        protected InputValidator validator;
        TextView resendButton;
        ScrollView scrollView;
        private TextView horizontalLine;
        private CountdownTimer countdown;
        private View codeFrame;
        private View passwordFrame;
        private ImageView clearCode;

        private TextView dividerLine;
        private View mobileInputFrame;

        /**
         * Same routing as PasswordResetFragment: a what 10 MobileResponse restarts the countdown,
         * another non-captcha account response goes to onAccountResult, and everything else goes
         * to MobileBaseFragment.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isFragmentReady() || getActivity() == null || mobileState == null) {
                return;
            }
            dismissProgressDialog();
            switch (msg.what) {
                case 10:
                    if (msg.obj instanceof AccountPresenter.MobileResponse) {
                        dismissCaptcha();
                        AccountPresenter.MobileResponse resp = (AccountPresenter.MobileResponse) msg.obj;
                        mobileState.interval = resp.interval;
                        mobileState.sentAt = System.currentTimeMillis();
                        countdown.restart(mobileState.sentAt, mobileState.interval);
                        return;
                    } else if (msg.obj instanceof AccountPresenter.AccountResponse &&
                            !(msg.obj instanceof AccountPresenter.CaptchaResponse)) {
                        if (msg.what == 10) {
                            onAccountResult((AccountPresenter.AccountResponse) msg.obj);
                        } else {
                            logger.logEvent(getActivity(), "change_mobile_auth_error");
                        }
                        return;
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

        /**
         * Scenarios 6 and 15 repeat the code check with the current input; any other scenario
         * requests a new code.
         */
        @Override
        protected void onCaptchaResult(String input, int scenario) {
            switch (scenario) {
                case 6:
                case 15:
                    showProgressDialog();
                    submitCode(codeInput.getText().toString(), input);
                    break;
                default:
                    requestCode(input);
                    break;
            }
        }

        void submitCode(String code, String captcha) {
            if (mobileState != null) {
                presenter.verifyCode(messageHandler, mobileState.mobile, code, captcha);
            }
        }

        /**
         * Resends with both the new number and originalMobile, using scenario 21, and logs a retry
         * first.
         */
        protected void requestCode(String input) {
            if (mobileState != null) {
                logger.logEvent(getActivity(), "change_mobile_auth_retry");
                presenter.sendCode(messageHandler, mobileState.mobile, mobileState.originalMobile, input, 21);
            }
        }

        protected void onInvalidInput() {
            // do nothing
        }

        /**
         * On a ChangeMobileResponse, copies the new number into the login state so the login page
         * shows it, then finishes with RESULT_OK.
         */
        protected void onAccountResult(AccountPresenter.AccountResponse response) {
            if (response instanceof AccountPresenter.ChangeMobileResponse) {
                logger.logEvent(getActivity(), "change_mobile_done");
                ViewUtils.showCenterToast(getActivity(), R.drawable.doneicon_popup_textpage,
                        R.string.change_mobile_num_success);
                MobileActivity activity = (MobileActivity) getActivity();
                if (getLoginState() != null && mobileState != null) {
                    getLoginState().mobile = mobileState.mobile;
                }
                // Set result to finish activity
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        protected void refreshTheme() {
            Resources res = getResources();
            int highlightTextColor = getResources().getColor(
                    ThemeResolver.resolve(R.color.mobile_highlight_text, nightMode));
            ViewUtils.setBackgroundRes(mobileInputFrame,
                ThemeResolver.resolve(R.drawable.login_box, nightMode));
            prompt.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3,nightMode)));
            codeInput.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi1,nightMode)));
            codeInput.setHintTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3,nightMode)));
            clearCode.setImageResource(ThemeResolver.resolve(R.drawable.ic_close, nightMode));
            resendButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.mobile_resend_btn, nightMode)));
            nextButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.btn_mobile_login, nightMode)));
            ViewUtils.setBackgroundRes(nextButton,
                ThemeResolver.resolve(R.drawable.login_btn_bg, nightMode));
            ViewUtils.setBackgroundRes(dividerLine,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
            prompt.setText(new PromptBuilder()
                    .append(getString(R.string.reset_password_prompt1))
                    .append(mobileState == null ? "" : mobileState.mobile)
                    .append(getString(R.string.reset_password_prompt2))
                    .build());
        }

        /**
         * Hides the password row and the line beside it, leaving codeInput as the only field.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.mobile_code_password_fragment, container, false);
            mobileInputFrame = v.findViewById(R.id.mobile_input_frame);
            nextButton = (TextView) v.findViewById(R.id.next_btn);
            codeInput = (EditText) v.findViewById(R.id.code_input);
            clearCode = (ImageView) v.findViewById(R.id.clear_code);
            codeFrame = v.findViewById(R.id.code_frame);
            resendButton = (TextView) v.findViewById(R.id.resend_btn);
            prompt = (TextView) v.findViewById(R.id.prompt);
            scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
            dividerLine = (TextView) v.findViewById(R.id.divider_line);
            passwordFrame = v.findViewById(R.id.password_frame);
            passwordFrame.setVisibility(View.GONE);
            horizontalLine = (TextView) v.findViewById(R.id.horizontal_line);
            horizontalLine.setVisibility(View.GONE);
            return v;
        }

        /**
         * Shares the reset state with ChangeMobileNumFragment, which set originalMobile, sentAt
         * and interval before switching here.
         */
        @Override
        protected MobileActivity.PageState createState() {
            return getResetState();
        }

        /**
         * attachFocusListener and bindInputField run before wrapFocusListener on the code field,
         * so CodeFocusListener is installed with their listener passed in. The countdown is seeded
         * from the state and started in onResume.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mobileState == null) {
                return;
            }
            attachFocusListener(codeInput);
            bindInputField(codeInput, clearCode);
            CodeWatcher watcher = new CodeWatcher(this);
            codeInput.addTextChangedListener(watcher);
            wrapFocusListener(codeInput, new CodeFocusListener(this));
            int highlightTextColor = getResources().getColor(
                    ThemeResolver.resolve(R.color.mobile_highlight_text, nightMode));
            validator = InputValidator.create(getActivity())
                    .requireNotEmpty(codeInput, R.string.error_code_empty);
            title.setText(R.string.change_mobile_num_title);
            nextButton.setText(R.string.change_mobile_num_btn);
            prompt.setText(new PromptBuilder()
                    .append(getString(R.string.reset_password_prompt1))
                    .append(mobileState.mobile)
                    .append(getString(R.string.reset_password_prompt2))
                    .build());
            countdown = new CountdownTimer(mobileState.sentAt, mobileState.interval, new ChangeCodeCountdown(this));
            resendButton.setOnClickListener(new ResendClickListener(this));
            nextButton.setOnClickListener(new SubmitClickListener(this));

            // the next button is only enabled once a code is present
            if (codeInput == null || TextUtils.isEmpty(codeInput.getText())) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (countdown != null) {
                countdown.stop();
            }
        }


        @Override
        public void onResume() {
            super.onResume();
            if (countdown != null) {
                countdown.start();
            }
        }
    }

    /**
     * First page of a number change. The new number is typed twice and both entries must match.
     * currentMobile becomes the state's originalMobile, and requests carry both numbers with
     * scenario 20. On success the send time is stored and ChangeMobileCodeFragment takes over.
     */
    public static class ChangeMobileNumFragment extends MobileBaseFragment {
        InputValidator validator;
        EditText newMobileInput;
        EditText confirmMobileInput;
        TextView nextButton;
        private String currentMobile;

        private View loginBox;
        private ImageView clearNewMobile;
        private ImageView clearConfirmMobile;
        private TextView horizontalLine;
        private TextView dividerLine1;
        private TextView dividerLine2;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = this.getArguments();
            // As on the login page, arguments win even without a "mobile" key; the last-login
            // value is used only when there are no arguments.
            if (bundle != null) {
                currentMobile = bundle.getString("mobile"); // init phone number
            } else {
                currentMobile = ArticleAppData.getInstance().getLastLoginMobile();
            }
        }

        /**
         * Handles the MobileResponse itself. On success it logs, closes the captcha, records
         * interval and sentAt and switches pages. On failure it logs and passes the message to
         * super for error and captcha handling.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isFragmentReady() || msg.obj == null || getActivity() == null) {
                return;
            }
            if (!(msg.obj instanceof AccountPresenter.AccountResponse) || mobileState == null) {
                return;
            }
            dismissProgressDialog();
            if (msg.obj instanceof AccountPresenter.MobileResponse) {
                if (msg.what == 10) {
                    logger.logEvent(getActivity(), "change_mobile_next");
                    dismissCaptcha();
                    AccountPresenter.MobileResponse resp = (AccountPresenter.MobileResponse) msg.obj;
                    mobileState.interval = resp.interval;
                    mobileState.sentAt = System.currentTimeMillis();
                    switchFragment(createNextFragment());
                    return;
                }
                logger.logEvent(getActivity(), "change_mobile_error");
                super.handleMessage(msg);
                return;
            }
            super.handleMessage(msg);
        }

        /**
         * Not an override, because this class extends MobileBaseFragment directly; handleMessage
         * calls it on a successful send.
         */
        protected Fragment createNextFragment() {
            return new ChangeMobileCodeFragment();
        }

        @Override
        protected void onCaptchaResult(String input, int scenario) {
            if (mobileState == null) {
                return;
            }
            // The request is sent again carrying the captcha answer.
            showProgressDialog();
            presenter.sendCode(messageHandler, mobileState.mobile, mobileState.originalMobile, input, getCaptchaScenario());
        }

        @Override
        protected void refreshTheme() {
            Resources res = getResources();
            ViewUtils.setBackgroundRes(loginBox,
                ThemeResolver.resolve(R.drawable.login_box, nightMode));
            newMobileInput.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi1, nightMode)));
            newMobileInput.setHintTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3, nightMode)));
            clearNewMobile.setImageResource(ThemeResolver.resolve(R.drawable.ic_close, nightMode));
            confirmMobileInput.setTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi1, nightMode)));
            confirmMobileInput.setHintTextColor(res.getColor(ThemeResolver.resolve(R.color.ssxinzi3, nightMode)));
            clearConfirmMobile.setImageResource(ThemeResolver.resolve(R.drawable.ic_close, nightMode));
            nextButton.setTextColor(res.getColorStateList(ThemeResolver.resolve(R.color.btn_mobile_login, nightMode)));
            ViewUtils.setBackgroundRes(nextButton,
                ThemeResolver.resolve(R.drawable.login_btn_bg, nightMode));
            ViewUtils.setBackgroundRes(dividerLine2,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
            ViewUtils.setBackgroundRes(dividerLine1,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
            ViewUtils.setBackgroundRes(horizontalLine,
                ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.mobile_change_num_fragment, container, false);
            loginBox = v.findViewById(R.id.login_box);
            nextButton = (TextView) v.findViewById(R.id.next_btn);
            newMobileInput = (EditText) v.findViewById(R.id.mobile_input1);
            clearNewMobile = (ImageView) v.findViewById(R.id.clear_mobile1);
            confirmMobileInput = (EditText) v.findViewById(R.id.mobile_input2);
            clearConfirmMobile = (ImageView) v.findViewById(R.id.clear_mobile2);
            horizontalLine = (TextView) v.findViewById(R.id.horizontal_line);
            dividerLine1 = (TextView) v.findViewById(R.id.divider_line1);
            dividerLine2 = (TextView) v.findViewById(R.id.divider_line2);
            return v;
        }

        @Override
        protected MobileActivity.PageState createState() {
            return getResetState();
        }

        /**
         * Sends with no captcha, using mobileState.mobile and originalMobile as they stand; this
         * method does not read the input fields.
         */
        protected void sendNewMobileCode() {
            if (mobileState == null) {
                return;
            }
            showProgressDialog();
            presenter.sendCode(messageHandler, mobileState.mobile, mobileState.originalMobile, null, getCaptchaScenario());
        }

        /**
         * Used by both the first send and the captcha retry, so overriding it changes both
         * together.
         */
        protected int getCaptchaScenario() {
            return 20;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getActivity() == null || mobileState == null) {
                return;
            }

            // An empty currentMobile leaves any existing originalMobile in the state untouched.
            if (!StringUtils.isEmpty(currentMobile)) {
                mobileState.originalMobile = currentMobile;
            }

            final int mobileMaxLength = getActivity().getResources().getInteger(R.integer.mobile_max_length);
            // Both inputs are checked for emptiness and length, and the equality rule comes last.
            validator = InputValidator.create(getActivity())
                    .requireNotEmpty(newMobileInput, R.string.error_mobile_empty)
                    .requireLength(newMobileInput, mobileMaxLength, R.string.error_mobile_length)
                    .requireNotEmpty(confirmMobileInput, R.string.error_mobile_empty)
                    .requireLength(confirmMobileInput, mobileMaxLength, R.string.error_mobile_length)
                    .requireEqual(newMobileInput, confirmMobileInput, R.string.error_mobile_change_equal);
            title.setText(R.string.change_mobile_num_title);
            attachFocusListener(newMobileInput);
            attachTextWatcher(newMobileInput, getResources());
            bindInputField(newMobileInput, clearNewMobile);
            attachTextWatcher(confirmMobileInput, getResources());
            bindInputField(confirmMobileInput, clearConfirmMobile);
            MobileWatcher mobileWatcher = new MobileWatcher(this);
            newMobileInput.addTextChangedListener(mobileWatcher);
            confirmMobileInput.addTextChangedListener(mobileWatcher);
            nextButton.setOnClickListener(new NextClickListener(this));
        }
    }

    /**
     * Dialog that shows a Base64 captcha image with an input field. The image data and scenario
     * travel in the arguments; the listener is only a field, so it is not restored if the
     * framework recreates the fragment.
     */
    public static class CaptchaDialogFragment extends DialogFragment {
        private ImageView captchaImage;
        private View changeButton;
        TextView errorText;
        EditText captchaInput;
        View promptView;

        private String captchaData;
        CaptchaListener listener;
        int scenario;

        /**
         * Captcha data and scenario go into the arguments so onCreate can read them back; the
         * listener is set on the instance directly.
         */
        public static CaptchaDialogFragment newInstance(String captcha, int scenario,
                                                        CaptchaListener listener) {
            CaptchaDialogFragment f = new CaptchaDialogFragment();
            Bundle args = new Bundle();
            args.putString("captcha_data", captcha);
            args.putInt("captcha_scenario", scenario);
            f.setArguments(args);
            f.setListener(listener);
            return f;
        }

        public void setListener(CaptchaListener listener) {
            this.listener = listener;
        }

        /**
         * Keeps the scenario from the last update and changes only the image and the prompt.
         */
        public void refreshCaptcha(String captcha, String prompt) {
            updateCaptcha(captcha, prompt, scenario);
        }

        /**
         * Stores the data and scenario and, once the dialog view exists, decodes the Base64 text
         * into a bitmap. The width comes from capture_image_width and the height keeps the
         * bitmap's aspect ratio: a 100x40 bitmap at a width of 200 px gets a height of 200*40/100
         * = 80. Multiplying before dividing keeps integer precision. Undecodable data makes
         * decodeByteArray return null; the exception that follows is caught and the height set to
         * 0.
         */
        public void updateCaptcha(String captcha, String prompt, int scenario) {
            this.scenario = scenario;
            captchaData = captcha;
            if (captchaImage != null) {
                ViewGroup.LayoutParams params = captchaImage.getLayoutParams();
                try {
                    byte[] buffer = Base64.decode(captchaData, Base64.NO_PADDING);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    captchaImage.setImageBitmap(bitmap);
                    if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        params.width = getResources().getDimensionPixelSize(R.dimen.capture_image_width);
                        params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                    } else {
                        params.height = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    params.height = 0;
                }
            }
            // An empty prompt shows the default promptView; a non-empty one shows errorText with
            // that text instead. onCreateDialog and a fresh what 10 image both pass "".
            if (TextUtils.isEmpty(prompt)) {
                promptView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
            } else {
                promptView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(prompt);
            }
        }

        /**
         * getArguments is taken to be non-null, which holds when the dialog comes from
         * newInstance.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            captchaData = args.getString("captcha_data");
            scenario = args.getInt("captcha_scenario");
        }

        /**
         * Builds the dialog from input_captcha_dialog and fills it at once through updateCaptcha,
         * now that captchaImage exists. The positive button gets no listener here; onStart
         * attaches CaptchaConfirmListener through getButton, which needs the created dialog.
         */
        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogs.DialogBuilder builder = ArticleAppData.getInstance().createDialogBuilder(getActivity());
            View v = getActivity().getLayoutInflater().inflate(R.layout.input_captcha_dialog, null);
            captchaImage = (ImageView) v.findViewById(R.id.captcha);
            changeButton = v.findViewById(R.id.change_btn);
            captchaInput = (EditText) v.findViewById(R.id.captcha_edit);
            errorText = (TextView) v.findViewById(R.id.error);
            promptView = v.findViewById(R.id.prompt);
            updateCaptcha(captchaData, "", scenario);
            changeButton.setOnClickListener(new CaptchaChangeListener(this));
            builder.setView(v);
            builder.setPositiveButton(R.string.label_ok, null);
            builder.setNegativeButton(R.string.cancel, null);

            return builder.create();
        }

        /**
         * errorText becomes INVISIBLE rather than GONE, so it keeps its space.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (errorText != null) {
                errorText.setVisibility(View.INVISIBLE);
            }
            super.onDismiss(dialog);
        }

        /**
         * Casts getDialog to AlertDialogs and attaches the confirm listener each time the dialog
         * starts; before creation getDialog can be null, hence the check.
         */
        @Override
        public void onStart() {
            super.onStart();
            final AlertDialogs dlg = (AlertDialogs) getDialog();
            if (dlg != null) {
                dlg.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new CaptchaConfirmListener(this));
            }
        }

        /**
         * Callback for the dialog's outcome: the typed text together with the scenario the captcha
         * was raised for, or a cancel.
         */
        public interface CaptchaListener {
            void onCaptchaSubmit(String input, int scenario);

            void onCancel();
        }

    }

    /**
     * Common base for every page. onViewCreated finds the title bar, onActivityCreated obtains the
     * PageState and creates the presenter and handler, and onResume reapplies the theme after a
     * night-mode change. Its handleMessage ends every subclass chain and owns the captcha dialog.
     */
    public abstract static class MobileBaseFragment extends BaseFragment implements MessageHandler.SafeHandlerListener {

        /**
         * The activity-owned state for this flow, returned by createState; null when the host is
         * not a MobileActivity, and most methods check for that.
         */
        protected MobileActivity.PageState mobileState;
        protected AccountPresenter presenter;
        /**
         * Created with this fragment as its listener and passed to every presenter call, so
         * replies come back through handleMessage; a new one is made in each onActivityCreated.
         */
        protected MessageHandler messageHandler;
        private ProgressDialog progressDialog;
        protected EventLogger logger = new EventLogger("login_register");
        /**
         * Guard for attachFocusListener; onActivityCreated resets it only when the state is
         * transitioning.
         */
        private boolean focusAttached = false;
        /**
         * At most one captcha dialog per fragment; dismissCaptcha clears it.
         */
        private CaptchaDialogFragment captchaDialog;

        /**
         * The theme last applied. It starts false, so in day mode applyTheme and refreshTheme do
         * not run from onResume.
         */
        protected boolean nightMode;
        private View rootView;
        protected View titleBar;
        protected TextView title;
        TextView backButton;

        /**
         * Looks up the shared title-bar views; any of them may be null if a layout lacks it, and
         * applyTheme checks each one.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (view != null) {
                rootView = view.findViewById(R.id.root_view);
                titleBar = view.findViewById(R.id.title_bar);
                title = (TextView) view.findViewById(R.id.title);
                backButton = (TextView) view.findViewById(R.id.back);
            }
        }

        /**
         * createState is called here, so subclasses can read mobileState only after
         * super.onActivityCreated returns. A transitioning state, set by switchFragmentWithState,
         * re-arms attachFocusListener.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mobileState = createState();
            if (mobileState != null && mobileState.transitioning) {
                focusAttached = false;
            }
            // A fresh presenter and handler are built on the current activity each time this runs.
            presenter = new AccountPresenter(getActivity());
            messageHandler = new MessageHandler(this);
            if (backButton != null) {
                backButton.setOnClickListener(new BackClickListener(this));
            }
        }

        /**
         * Resetting nightMode makes the next onResume reapply the theme to the new views when
         * night mode is on. The progress dialog belongs to the old view and is dropped.
         */
        @Override
        public void onDestroyView() {
            nightMode = false;
            // The old dialog is dismissed and forgotten here, so showProgressDialog creates a new
            // one for the next view.
            dismissProgressDialog();
            progressDialog = null;
            super.onDestroyView();
        }

        /**
         * Reapplies the theme only when the app's night setting differs from the one last applied.
         */
        @Override
        public void onResume() {
            super.onResume();
            boolean currentNight = ArticleAppData.getInstance().isNightMode();
            if (nightMode != currentNight) {
                nightMode = currentNight;
                applyTheme();
            }
            if (mobileState != null) {
                // Clearing the flag after resume limits the focusAttached reset to the one
                // onActivityCreated that follows a switch.
                mobileState.transitioning = false;
            }
        }

        /**
         * Themes whichever shared views exist, then the subclass's own views through refreshTheme.
         */
        private void applyTheme() {
            Resources res = getResources();
            if (rootView != null) {
                rootView.setBackgroundResource(ThemeResolver.resolve(R.color.ssxinmian3, nightMode));
            }
            if (titleBar != null) {
                titleBar.setBackgroundResource(ThemeResolver.resolve(R.drawable.bg_titlebar, nightMode));
            }
            if (title != null) {
                title.setTextColor(res.getColor(ThemeResolver.resolve(R.color.title_text_color, nightMode)));
            }
            if (backButton != null) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.resolve(R.drawable.btn_back, nightMode), 0, 0, 0);
            }
            refreshTheme();
        }

        /**
         * Last stop for every page's messages. On what 10, only a CaptchaResponse matters: it
         * carries a new image for the dialog already open. On what 11, a response needing a
         * captcha opens or refreshes the dialog. Otherwise the presenter handles the error and any
         * open dialog is closed, unless the response is itself a CaptchaResponse. Other what
         * values are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            if (!isFragmentReady() || msg.obj == null || getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case 10:
                    // a new captcha image for the dialog that is already open
                    if (msg.obj instanceof AccountPresenter.CaptchaResponse && captchaDialog != null) {
                        AccountPresenter.CaptchaResponse response =
                                (AccountPresenter.CaptchaResponse) msg.obj;
                        captchaDialog.refreshCaptcha(response.imageData, "");
                        return;
                    }
                    break;
                case 11:
                    if (msg.obj instanceof AccountPresenter.AccountResponse) {
                        AccountPresenter.AccountResponse response =
                                (AccountPresenter.AccountResponse) msg.obj;
                        if (response.isCaptchaRequired()) {
                            // The first captcha creates the dialog with a CaptchaSubmitListener
                            // bound to this response; later ones only refresh the image and prompt
                            // and keep that original listener.
                            if (captchaDialog == null) {
                                captchaDialog = CaptchaDialogFragment.newInstance(response.captchaData,
                                        response.captchaScenario,
                                        new CaptchaSubmitListener(this, response));
                            } else {
                                captchaDialog.refreshCaptcha(response.captchaData, response.prompt);
                            }
                            // Looks for the "captcha" tag so a dialog already on screen is not
                            // added a second time.
                            if (getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null) {
                                captchaDialog.show(getActivity().getSupportFragmentManager(), "captcha");
                            }
                            // The presenter still receives the response after the dialog has been
                            // dealt with.
                            presenter.handleResponse(getActivity(), response);
                            return;
                        }
                        presenter.handleResponse(getActivity(), response);
                        if (!(response instanceof AccountPresenter.CaptchaResponse)) {
                            dismissCaptcha();
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        /**
         * Does nothing unless the host is a MobileActivity; the state is not marked transitioning,
         * so the next page's focus guard is not reset from here.
         */
        protected void switchFragment(Fragment f) {
            if (getActivity() != null && getActivity() instanceof MobileActivity) {
                MobileActivity activity = (MobileActivity) getActivity();
                activity.showFragment(f);
            }
        }

        protected void hideKeyboard(View view) {
            if (getActivity() == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        /**
         * Unlike switchFragment, this closes the progress dialog first and marks the state
         * transitioning, which lets the next page's onActivityCreated re-arm attachFocusListener.
         * onResume clears the flag again.
         */
        protected void switchFragmentWithState(Fragment f, MobileActivity.PageState state) {
            if (getActivity() != null && getActivity() instanceof MobileActivity) {
                MobileActivity activity = (MobileActivity) getActivity();
                dismissProgressDialog();
                if (state != null) {
                    state.transitioning = true;
                }
                activity.showFragment(f, true);
            }
        }

        protected abstract void onCaptchaResult(String captcha, int scenario);

        /**
         * Creates the dialog on first use and reuses it until onDestroyView drops it. show is
         * skipped when the dialog is already visible, so repeated calls open only one, and touches
         * outside it do not cancel it.
         */
        protected ProgressDialog showProgressDialog() {
            if (progressDialog == null) {
                progressDialog = ArticleAppData.getInstance().createProgressDialog(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            return progressDialog;
        }

        /**
         * This getter and the three below it each return a field of the hosting MobileActivity, or
         * null without one, so pages that use the same getter share one state object.
         */
        protected MobileActivity.PageState getLoginState() {
            if (getActivity() != null && getActivity() instanceof MobileActivity) {
                return ((MobileActivity) getActivity()).loginState;
            }
            return null;
        }

        protected MobileActivity.PageState getRegisterState() {
            if (getActivity() != null && getActivity() instanceof MobileActivity) {
                return ((MobileActivity) getActivity()).registerState;
            }
            return null;
        }

        protected MobileActivity.PageState getBindState() {
            if (getActivity() != null && getActivity() instanceof MobileActivity) {
                return ((MobileActivity) getActivity()).bindState;
            }
            return null;
        }

        protected MobileActivity.PageState getResetState() {
            if (getActivity() != null && getActivity() instanceof MobileActivity) {
                return ((MobileActivity) getActivity()).resetState;
            }
            return null;
        }

        protected abstract MobileActivity.PageState createState();

        protected abstract void refreshTheme();

        /**
         * Does nothing when no dialog exists or it is hidden, so each level of the handler chain
         * can call it.
         */
        protected void dismissProgressDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        protected void attachFocusListener(View dependentView) {
            // focusAttached makes this a one-shot per fragment instance. Only the first call wraps
            // the focus listener and posts the focus request; later calls are ignored.
            // onActivityCreated clears the flag only when the state is marked transitioning.
            if (focusAttached) {
                return;
            }
            // The listener already on the view is passed into FocusResetListener, and the focus
            // request is posted to the view's queue instead of running now.
            dependentView.setOnFocusChangeListener(new FocusResetListener(this, dependentView, dependentView.getOnFocusChangeListener()));
            dependentView.post(new PostFocusRunnable(this, dependentView));
            focusAttached = true;
        }

        /**
         * Dismisses and forgets the dialog, so the next captcha creates a new one with a new
         * listener.
         */
        protected void dismissCaptcha() {
            if (captchaDialog != null) {
                captchaDialog.dismiss();
                captchaDialog = null;
            }
        }

        /**
         * True only for a ready fragment with an activity and a message whose obj is an
         * AccountResponse; the subclass handlers use it as their first guard.
         */
        final boolean isAccountResponse(Message msg) {
            return isFragmentReady() && getActivity() != null && msg != null && msg.obj != null && msg.obj instanceof AccountPresenter.AccountResponse;
        }
    }

}
