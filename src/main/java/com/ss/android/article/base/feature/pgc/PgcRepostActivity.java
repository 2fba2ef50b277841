/*
 * Lets the user edit and post repost text for a media account to a bound social platform. launch
 * packs an action index, media id and text. init parses them, maps the index to a platform name,
 * finishes if nothing usable came in, and otherwise builds the title and input. submit checks the
 * network and login, then posts through RepostTask, whose result arrives as message 10 or 11 in
 * handleMsg, or sends the user to authorize the platform. A repeat-bind error reported by that
 * authorization is remembered and handled on the next resume.
 */
package com.ss.android.article.base.feature.pgc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ThemeResolver;

public class PgcRepostActivity extends BaseThemedActivity implements
        MessageHandler.SafeHandlerListener {

    private static final String EXTRA_ACTION_ID = "action_id";
    private static final String EXTRA_MEDIA_ID = "media_id";
    private static final String EXTRA_REPOST_CONTENT = "repost_content";
    /**
     * Cap on input length; the counter text also starts at this value.
     */
    static final int MAX_TEXT_LENGTH = 120;

    private TextView shareButton;
    
    private View inputLayout;
    TextView limitText;
    private EditText textInput;
    private TextView commentHint;
    private ProgressBar progressBar;

    private AccountManager accountManager;
    private ArticleAppData appData;
    private int actionId;
    private long mediaId;
    private String repostContent;
    /**
     * Receives RepostTask's result messages and delivers them to handleMsg.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Empty until parseIntent maps a known action index, and stays empty for any other index.
     */
    private String platform = "";
    /**
     * Set from the authorization screen's cancel result, then consumed and reset in onResume.
     */
    private boolean bindError = false;

    public static void launch(final Context context, final int actionId, final long mediaId
            , final String repostContent) {
        Intent intent = new Intent(context, PgcRepostActivity.class);
        intent.putExtra(EXTRA_ACTION_ID, actionId);
        intent.putExtra(EXTRA_MEDIA_ID, mediaId);
        intent.putExtra(EXTRA_REPOST_CONTENT, repostContent);
        context.startActivity(intent);
    }
    
    /**
     * Returns false only when there is no Intent, or when the media id is not positive and the
     * text is empty; either one alone is enough to continue. A missing action index defaults to 5,
     * which maps to sina_weibo.
     */
    private boolean parseIntent() {
        appData = ArticleAppData.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            actionId = intent.getIntExtra(EXTRA_ACTION_ID, 5);
            accountManager = AccountManager.getInstance();
            mediaId = intent.getLongExtra(EXTRA_MEDIA_ID, 0L);
            repostContent = intent.getStringExtra(EXTRA_REPOST_CONTENT);
            
            if (mediaId <= 0 && StringUtils.isEmpty(repostContent)) {
                return false;
            }
            // set platform
            switch (actionId) {
            case 5:
                platform = "sina_weibo";
                break;
            case 6:
                platform = "qq_weibo";
                break;
            case 7:
                platform = "renren_sns";
                break;
            case 4:
                platform = "qzone_sns";
                break;
            }
        }
        else { // intent null
            return false;
        }
        
        return true;
    }

    private void bindTitle() {
        shareButton = (TextView) findViewById(R.id.ss_share_btn);


        String shareTo = "";
        // The platform name in the title comes from the dialog's action table; an unknown index or
        // a textId of 0 leaves it blank in the format.
        BaseActionDialog.Action action = BaseActionDialog.Action.indexOf(actionId);
        if (action != null && action.textId > 0) {
            shareTo = getString(action.textId);
        }
        titleView.setText(String.format(
                getString(R.string.repost_activity_title), shareTo));
    }

    private void bindViews() {
        inputLayout = findViewById(R.id.input_layout);
        commentHint = (TextView) findViewById(R.id.comment_bottom_hint);
        textInput = (EditText) findViewById(R.id.ss_share_text);
        limitText = (TextView) findViewById(R.id.ss_limit_text);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        textInput.addTextChangedListener(textWatcher);
        // The length filter stops typing past 120 characters. Because it is installed before the
        // prefilled text is set, longer prefilled text is also cut.
        textInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                MAX_TEXT_LENGTH) });
        limitText.setText(String.valueOf(MAX_TEXT_LENGTH));
        textInput.requestFocus();

        shareButton.setOnClickListener(clickListener);

        textInput.setText(repostContent);
        // Places the cursor at the end of the prefilled text.
        textInput.setSelection(textInput.getText().toString().length());
    }

    private final TextWatcher textWatcher = new LimitTextWatcher(this);

    private final View.OnClickListener clickListener = new SubmitClickListener(this);

    /**
     * No network shows a toast and stops. Posting needs both a login and the platform bound, and
     * the trimmed text is posted while the progress bar shows. Otherwise the user is sent to
     * AuthorizeActivity for this platform, and the result returns under REQUEST_REPEAT_BIND.
     */
    final void submit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ViewUtils.showToast(this, R.drawable.close_popup_textpage, R.string.ss_comment_error_no_network);
            return;
        }
        if (accountManager.isLogin() && accountManager.isPlatformBound(platform)) {
            progressBar.setVisibility(View.VISIBLE);
            RepostTask task = new RepostTask(this,
                    messageHandler, platform, mediaId, textInput.getText().toString()
                            .trim());
            task.execute();
        } else {
            ViewUtils.showToast(this, R.drawable.close_popup_textpage, R.string.ss_error_not_login);
            Intent intent = new Intent(this, AuthorizeActivity.class);
            intent.putExtra("platform", platform);
            startActivityForResult(intent,
                    REQUEST_REPEAT_BIND);
        }
    }

    @Override
    protected void init() {
        super.init();
        if (!parseIntent()) {
            finish();
            return;
        }

        bindTitle();

        bindViews();
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isAlive()) {
            return;
        }
        switch (msg.what) {
        case 10:
            progressBar.setVisibility(View.GONE);
            ViewUtils.showToast(this, R.drawable.doneicon_popup_textpage, R.string.ss_post_ok);
            finish();
            break;
        case 11:
            progressBar.setVisibility(View.GONE);
            ViewUtils.showToast(this, R.drawable.close_popup_textpage, R.string.ss_post_fail);
             break;
        }
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();

        // Relies on appData and the views set up in parseIntent and bindViews, so it must run
        // after them.
        boolean nightMode = appData.isNightMode();

        rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        Resources resources = getResources();

        ViewUtils.setBackgroundResource(inputLayout, ThemeResolver.getThemedResId(
                R.drawable.ss_textfield_bg, nightMode));

        textInput.setTextColor(resources.getColor(ThemeResolver.getThemedResId(
                R.color.comment_dlg_text,  nightMode)));
        textInput.setHintTextColor(resources.getColor(ThemeResolver.getThemedResId(
                R.color.comment_dlg_text_hint, nightMode)));

        commentHint.setTextColor(resources.getColor(ThemeResolver.getThemedResId(
                R.color.comment_dlg_bottom_hint,
                nightMode)));

        limitText.setTextColor(resources.getColor(ThemeResolver.getThemedResId(
                R.color.comment_dlg_bottom_hint, nightMode)));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.repost_activity;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.comment_dlg_bg;
    }

    @Override
    protected int getNightBackgroundColorRes() {
        return R.color.comment_dlg_bg_night;
    }

    private static final int REQUEST_REPEAT_BIND = 10005;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the bind request is handled here, and only a cancel that carries data stores the
        // repeat-bind flag for onResume; other request codes go to the superclass.
        switch (requestCode) {

            case REQUEST_REPEAT_BIND:
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    bindError = data.getBooleanExtra("repeat_bind_error", false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The bind error is reported only if the platform is still not bound after returning; the
        // flag is cleared on every resume so it is acted on at most once.
        if (bindError && !accountManager.isPlatformBound(platform)) {
            AccountManager.handleRepeatBindError(this, true, true);
        }

        bindError = false;
    }

}
