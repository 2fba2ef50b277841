/*
 * Lets the user set a display name and upload an avatar, and closes with RESULT_OK once the
 * account update succeeds. A non-empty name goes through saveName, which shows the progress dialog
 * and asks AccountManager to update the name; the result comes back through onAccountUpdated.
 * Avatar uploads run through AvatarUploadHelper, which is fed every activity result and reports
 * back by posting messages 1023 or 1024 to messageHandler, handled in handleMsg. The activity
 * registers as an account listener in onCreate and unregisters in onDestroy. The single
 * progressDialog is shared by the name and avatar flows and dismissed by either callback.
 */
package com.ss.android.article.base.feature.user.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.user.account.AccountInputHelper;
import com.ss.android.article.base.feature.user.account.LoginEventHelper;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.AccountUpdateListener;
import com.ss.android.sdk.app.AvatarUploadHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.activity.BaseThemedActivity;

public class EditProfileActivity extends BaseThemedActivity implements
        MessageHandler.SafeHandlerListener, AccountUpdateListener, AvatarUploadHelper.Callback {
    private AccountManager userManager;
    /**
     * Handed to AvatarUploadHelper in onCreate, so upload outcomes arrive in handleMsg on this
     * activity.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    private ImageLoader imageLoader;
    private PopupHelper toaster;
    /**
     * Created in onCreate; onActivityResult offers it every result first, so the results it
     * started are consumed before the base class sees them.
     */
    AvatarUploadHelper avatarUploadHelper;
    private ImageCache imageCacheHelper;
    Button finishButton;
    EditText nameInput;
    private ProgressDialog progressDialog;
    /**
     * Name last sent by saveName, kept so onAccountUpdated can put it into the 106 and 107 error
     * messages.
     */
    private String inputName;
    private AvatarLoader avatarLoader;

    private ImageView avatarView;
    private View frameView;
    private ImageView clearButton;
    private View uploadRootView;
    private TextView uploadTipView;

    /**
     * Events go under "login_register": "register_finish" on a successful update and
     * "finish_no_name" each time the default-name dialog opens.
     */
    LoginEventHelper loginStats = new LoginEventHelper("login_register");

    /**
     * 弹出提示信息。
     *
     * @param resId 提示信息资源id。
     */
    private void showTipById(int resId) {
        // Popups are skipped once the views are no longer valid; the helper is created lazily and
        // then reused by both tip methods.
        if (isViewValid()) {
            if (toaster == null) {
                toaster = new PopupHelper(this);
            }
            // Tips are anchored to the title view, so nothing is shown when it is absent.
            if (titleView != null) {
                toaster.showPopup(titleView, 0, resId);
            }
        }
    }

    /**
     * 弹出提示信息。
     *
     * @param content 提示信息内容。
     */
    private void showTip(String content) {
        if (isViewValid()) {
            if (toaster == null) {
                toaster = new PopupHelper(this);
            }
            if (titleView != null) {
                toaster.showPopup(titleView, 0, content);
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after the activity is no longer active are dropped, and the
        // progress dialog is left as it is.
        if (!isActive()) {
            return;
        }
        // Both upload outcomes end the progress dialog that onUploadStart showed.
        dismissProgressDialog();
        switch (msg.what) {
            // 1023 is handled as a successful upload, with the new avatar URL expected as a String
            // in msg.obj; 1024 only shows the failure tip.
            case 1023:
                showTipById(R.string.account_upload_avatar_success);
                String avatarUrl = null;
                if (msg.obj instanceof String) {
                    avatarUrl = (String) msg.obj;
                }
                // Only a non-empty URL is stored in the account, but the avatar below is rebound
                // even when the URL is null or empty.
                if (!StringUtils.isEmpty(avatarUrl)) {
                    userManager.setAvatarUrl(avatarUrl);
                }

                if (uploadTipView != null) {
                    uploadTipView.setVisibility(View.GONE);
                }
                // New wrap_content params with zero margins replace whatever size and margins the
                // layout gave the avatar before the upload.
                if (avatarView != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    avatarView.setLayoutParams(params);
                }

                avatarLoader.bindAvatar(avatarView, avatarUrl);
                break;
            case 1024:
                showTipById(R.string.account_upload_avatar_fail);
                break;
        }
    }

    @Override
    public void onImageSelected(String imagePath) {
    }

    @Override
    public void onAccountUpdated(boolean success,
            int apiError, String apiErrorMsg) {
        if (!isActive()) {
            return;
        }

        // The dialog is closed before either branch, so a failure leaves the name field usable
        // again.
        dismissProgressDialog();
        if (success) {
            loginStats.onEvent(this, "register_finish");
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        // 显示错误信息
        if (TextUtils.isEmpty(apiErrorMsg)) {
            // A server message is used when present. Otherwise 106 and 107 format
            // ss_username_exists or ss_username_invalid with inputName, so a rejected name "abc"
            // appears in the tip. Any other code shows the generic retry text.
            switch (apiError) {
                case 106:
                    apiErrorMsg = String.format(getString(R.string.ss_username_exists),
                            inputName);
                    break;
                case 107:
                    apiErrorMsg = String.format(getString(R.string.ss_username_invalid),
                            inputName);
                    break;
                default:
                    apiErrorMsg = getString(R.string.ss_modify_retry);
                    break;
            }
        }
        showTip(apiErrorMsg);

        // After a failure the keyboard is reopened with a delay so the user can correct the name.
        showKeyboardDelayed();
    }

    @Override
    protected void refreshTheme() {
        super.refreshTheme();
        // Each drawable and color id goes through ThemeResolver with nightModeEnabled, so the same
        // ids switch to their night variants; every view found in onCreate is used here.
        final Resources res = getResources();

        // 夜间模式下头像上加蒙层
        avatarView.setColorFilter(nightModeEnabled ? ArticleAppData.getNightColorFilter() : null);
        ViewUtils.setBackgroundResource(
                frameView, ThemeResolver.getThemedResId(R.drawable.login_box, nightModeEnabled));
        nameInput.setTextColor(res.getColor(
                ThemeResolver.getThemedResId(R.color.ssxinzi1, nightModeEnabled)));
        nameInput.setHintTextColor(res.getColor(
                ThemeResolver.getThemedResId(R.color.ssxinzi3, nightModeEnabled)));
        clearButton.setImageResource(ThemeResolver.getThemedResId(
                R.drawable.ic_close, nightModeEnabled));
        finishButton.setTextColor(res.getColorStateList(
                ThemeResolver.getThemedResId(R.color.btn_mobile_login, nightModeEnabled)));
        ViewUtils.setBackgroundResource(finishButton,
                ThemeResolver.getThemedResId(R.drawable.login_btn_bg, nightModeEnabled));

        ViewUtils.setBackgroundResource(uploadRootView,
                ThemeResolver.getThemedResId(R.drawable.upload_image_bg, nightModeEnabled));
        uploadTipView.setTextColor(res.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, nightModeEnabled)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_profile_activity;
    }

    @Override
    public void onUploadStart() {
        showProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns true when it consumed the result; only otherwise does the base class
        // handle it.
        if (avatarUploadHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the dialog that asks whether to keep the default
        // name or continue editing.
        showDefaultNameDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userManager = AccountManager.getInstance();
        avatarUploadHelper = new AvatarUploadHelper(this, null, messageHandler, this);

        avatarView = (ImageView) findViewById(R.id.avatar);
        frameView = findViewById(R.id.user_frame);
        nameInput = (EditText) findViewById(R.id.username_input);
        nameInput.setFilters(ArticleAppData.getNameInputFilters());
        clearButton = (ImageView) findViewById(R.id.clear_name);
        AccountInputHelper.bindInputField(nameInput, clearButton);

        uploadRootView = findViewById(R.id.upload_image_root);
        uploadTipView = (TextView) findViewById(R.id.upload_image_tip);

        titleView.setText(R.string.edit_profile);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(R.string.category_edit_guide_cancle);
        rightButton.setVisibility(View.VISIBLE);

        finishButton = (Button) findViewById(R.id.finish_btn);
        // Starts disabled; the text watcher added below receives every change to the name.
        finishButton.setEnabled(false);

        nameInput.addTextChangedListener(new UserNameTextWatcher(this));
        finishButton.setOnClickListener(new FinishClickListener(this));
        avatarView.setOnClickListener(new AvatarClickListener(this));
        rightButton.setOnClickListener(new CancelClickListener(this));

        // Paired with removeAccountListener in onDestroy; updateUserName reports back through
        // onAccountUpdated.
        userManager.addAccountListener(this);

        int bigLargeAvatarSize = getResources().getDimensionPixelSize(R.dimen.big_avatar_size);
        imageCacheHelper = new ImageCache();
        imageLoader = new ImageLoader(this);

        // Uses ic_default_avatar_big and the big_avatar_size dimension, also passing half of that
        // size, e.g. 120 px gives 60.
        avatarLoader = new AvatarLoader(R.drawable.ic_default_avatar_big,
                imageCacheHelper, imageLoader, bigLargeAvatarSize,
                false, bigLargeAvatarSize / 2, true);
    }

    @Override
    public void onDestroy() {
        // The cache, the loader and a showing dialog are released before the account listener is
        // removed.
        if (imageCacheHelper != null) {
            imageCacheHelper.stop();
        }
        if (avatarLoader != null) {
            avatarLoader.destroy();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        userManager.removeAccountListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is stopped in onStop and resumed here, so it is idle while the activity is
        // not visible.
        if (avatarLoader != null) {
            avatarLoader.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (avatarLoader != null) {
            avatarLoader.stop();
        }
    }

    /**
     * 显示默认名字确认弹窗。
     */
    private void showDefaultNameDialog() {
        // Logged each time the dialog opens, whether from the back key or from an empty submit.
        loginStats.onEvent(this, "finish_no_name");
        AlertDialogs.Builder builder = ArticleAppData.getInstance().createAlertDialogBuilder(EditProfileActivity.this);
        View view = getLayoutInflater().inflate(R.layout.default_name_dialog, null);
        TextView promptText = (TextView) view.findViewById(R.id.prompt_text);
        Resources res = getResources();
        promptText.setTextColor(res.getColor(
                ThemeResolver.getThemedResId(R.color.default_text, nightModeEnabled)));
        TextView defaultName = (TextView) view.findViewById(R.id.default_name);
        defaultName.setTextColor(res.getColor(
                ThemeResolver.getThemedResId(R.color.mobile_highlight_text, nightModeEnabled)));
        // Shows the account's current user name as the default that would be kept.
        defaultName.setText(getString(R.string.default_name_prompt2,
                AccountManager
                        .getInstance().getUserName()));
        // Not cancelable, so the user has to pick one of the two buttons.
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton(R.string.label_continue_modify, new ContinueModifyListener(this));
        builder.setNegativeButton(R.string.label_use_this, new UseDefaultNameListener(this));
        builder.show();
    }

    /**
     * 一段时间后弹出输入法。
     */
    final void showKeyboardDelayed() {
        // Posted on nameInput's queue, so it runs on the UI thread 100 ms later, after the pending
        // work.
        nameInput.postDelayed(new ShowKeyboardRunnable(this), 100);
    }

    /**
     * 提交保存名字。
     */
    final void submitName() {
        // Trimming makes a name of only spaces count as empty, which opens the default-name dialog
        // instead of an update.
        final String username = nameInput.getText().toString().trim();
        hideKeyboard();
        if (TextUtils.isEmpty(username)) {
            showDefaultNameDialog();
        } else {
            saveName();
        }
    }

    /**
     * 隐藏输入法。
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                nameInput.getWindowToken(), 0);
    }

    /**
     * 保存（更新）名字。
     */
    private void saveName() {
        // The text is read and trimmed again. An empty name finishes with RESULT_OK without an
        // update; otherwise the dialog stays up until onAccountUpdated.
        final String name = nameInput.getText().toString().trim();
        inputName = name;
        if (TextUtils.isEmpty(name)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showProgressDialog();
            userManager.updateUserName(this, name);
        }
    }

    /**
     * 显示ProgressDialog
     */
    private ProgressDialog showProgressDialog() {
        // Created once and reused by later calls, and not dismissed by touches outside it.
        if (progressDialog == null) {
            progressDialog = ArticleAppData.getInstance().createProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Repeated calls while it is showing do nothing more.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * 关闭ProgressDialog
     */
    private void dismissProgressDialog() {
        // Does nothing when inactive, when the dialog was never created, or when it is not
        // showing.
        if (!isActive() || progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }
}
