/*
 * Runs a form for reporting an article, user, essay, video or post, or for giving a reason to
 * delete a post; the report_type extra (0 to 4) picks the case. The static starters build the
 * launch intent, or open a web report page instead when the app settings enable it. init reads the
 * extras, drops out when the required id is missing, and builds one option row per report option.
 * A row click stores that option's value in selectedOption. The commit button runs submitReport,
 * which starts one network request per type. Its result reaches showResult through the handler or
 * the Volley listeners, and showResult shows a toast, sets the activity result and closes the
 * screen after 1500 ms.
 */
package com.ss.android.article.base.feature.user.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.utils.UrlUtils;
import com.ss.android.common.util.ItemList;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.dialog.DialogHelper;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemIdInfo;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.activity.report.ReportConfig;
import com.ss.android.sdk.app.ReportTask;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.topic.http.TopicApi;
import com.ss.android.topic.model.Post;
import com.ss.android.topic.model.UserPermType;
import com.ss.android.topic.model.response.ActionResponse;
import com.ss.android.topic.parser.ReportOptionParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SafeHandlerListener so the MessageHandler created below delivers the report tasks'
 * messages to handleMessage on the main thread.
 */
public class ReportActivity extends BaseThemedActivity implements MessageHandler.SafeHandlerListener {

    /** The application object for getting parameters. */
    private ArticleAppData app;

    /** Report type:<br/>
     * 0: for article, <br/>
     * 1: for user,<br/>
     * 2: for essay <br/>
     * 3: for post <br/>
     * 4: for video<br/> */
    private int reportType;

    /**
     * The user id used when reporting a user.
     */
    private long userId;

    /**
     * Article's group id, used when reporting an article.
     */
    private long groupId;

    /**
     * Article's item id.
     */
    private long itemId;

    /**
     * Aggregation type from the aggr_type extra; it is passed with groupId and itemId into the
     * ItemIdInfo of article, essay and video reports.
     */
    private int aggrType;

    /**
     * Ad id from the ad_id extra, sent with article, essay and video reports; it stays 0 when the
     * extra is absent.
     */
    private long adId = 0;

    /**
     * Video id, set only when startForPost was called with type 4 for an Article; only the video
     * report sends it.
     */
    private String reportVideoId;

    /**
     * Key read from the app settings only for article reports (type 0); init clears the stored key
     * right after reading it.
     */
    private String reportKey;

    /**
     * Group id from the report_user_group_id extra, copied onto the ReportUserTask for user
     * reports only.
     */
    private long reportUserGroupId;

    /**
     * Comment id from the report_user_comment_id extra, copied onto the ReportUserTask for user
     * reports only.
     */
    private long reportUserCommentId;

    /**
     * True while the report is being submitted.
     */
    private boolean submitting = false;

    /**
     * True if the user has confirmed a report.
     */
    boolean submitted;

    /**
     * The handler from the main thread.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * The progress dialog shown when the user is confirming the report.
     */
    private WeakReference<ProgressDialog> progressDialog;

    /**
     * The popup helper taking care of popping up toasts.
     */
    private PopupHelper popupHelper;

    /**
     * The currently selected option for the report, -1 for none is
     * selected.
     */
    int selectedOption = -1;

    /** User created report text. */
    EditText contentEdit;

    /**
     * The option views to be selected or cancelled, usually only one
     * is selected or none is.
     */
    ItemList<View> optionViews = new ItemList<View>();

    /**
     * The scroll view holding the options and the report content.
     */
    ScrollView scrollView;

    /**
     * The input method manager for controlling the on-screen keyboard.
     */
    InputMethodManager inputMethodManager;

    /**
     * Theme last applied by applyTheme; it starts as false, so a day theme needs no restyling.
     */
    private boolean nightMode;

    /**
     * Contact hint view; it is hidden for post deletion (type 3).
     */
    private View contactView;

    /**
     * Post read from the post extra for type 3 only; submitReport sends its id and forum id.
     */
    Post post;

    /**
     * Single-choice handler for the option rows: it clears every row's selected state and then
     * selects the clicked row.
     */
    private final View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isViewValid())
                return;
            // The tag is the option's value set in populateOptions, not its list index, so
            // selectedOption holds that value. For example, a row whose value is 0 sets
            // selectedOption to 0, and submitReport then requires typed text.
            int position = (Integer) view.getTag();
            // Clicking the row that is already selected changes nothing.
            if (position == selectedOption)
                return;

            for (View optionView : optionViews) {
                optionView.setSelected(false);
            }

            view.setSelected(true);
            selectedOption = position;
            // Selecting any option enables commit, even when the text box is empty.
            rightButton.setEnabled(true);
        }
    };

    private final View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyboard is hidden first. The submission is then posted to run on a later pass
            // of the view's message queue, and is skipped if the activity is no longer valid by
            // then.
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!isViewValid())
                        return;
                    submitReport();
                }
            }) ;
        }
    };

    /**
     * Launches a user report (type 1). init finishes at once when userId is not positive.
     */
    public static void startForUser(Context context, long userId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("report_type", 1);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    /**
     * Open the report activity for the given item.
     *
     * @param context
     * @param item
     * @param adId
     * @param reportType
     */
    public static void startForPost(Context context, ArticleItem item, long adId, int reportType) {
        if (item == null) {
            return;
        }
        // When the settings enable web reports, a browser page at REPORT_URL with the groupid and
        // adid parameters, plus the night-mode parameter, replaces this activity. Of the
        // arguments, only the title choice uses reportType, and the item id is not sent.
        if (ArticleAppData.getInstance().isWapReportEnabled()) {
            String title;
            if (reportType == 4) {
                title = context.getString(R.string.title_report_video);
            } else if (reportType == 2) {
                title = context.getString(R.string.title_report);
            } else {
                title = context.getString(R.string.title_report);
            }

            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("swipe_mode", 2);
            intent.putExtra("hide_more", true);
            UrlBuilder builder = new UrlBuilder(Constants.REPORT_URL);
            builder.addParam("groupid", item.groupId);
            builder.addParam("adid", adId);

            intent.setData(Uri.parse(UrlUtils.addNightModeParam(builder.build(),
                    ArticleAppData.getInstance().isNightModeToggled())));
            context.startActivity(intent);
            return;
        }

        // Native path: the item's ids and the ad id travel as extras and init reads them back
        // under the same keys.
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("group_id", item.groupId);
        intent.putExtra("item_id", item.itemId);
        intent.putExtra("aggr_type", item.aggrType);
        intent.putExtra("ad_id", adId);
        // The video id is added only for type 4 when the item is an Article; otherwise
        // reportVideoId stays null.
        if (reportType == 4 && item instanceof Article) {
            intent.putExtra("report_video_id", ((Article) item).videoId);
        }
        intent.putExtra("report_type", reportType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.report_activity;
    }

    @Override
    protected int getDayBackgroundColor() {
        return R.color.ssxinmian4;
    }

    @Override
    protected int getNightBackgroundColor() {
        return R.color.ssxinmian4_night;
    }

    @Override
    protected void init() {
        super.init();
        final Intent intent;

        app = ArticleAppData.getInstance();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        contentEdit = (EditText) findViewById(R.id.content);
        scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
        contactView = findViewById(R.id.tv_report_contact);

        titleLabel.setText(R.string.title_report);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.label_commit);
        rightButton.setOnClickListener(commitClickListener);
        rightButton.setEnabled(false);

        // If there is no intent there is nothing to report, so the screen closes before any extra
        // is read.
        intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        reportType = intent.getIntExtra("report_type", 0);
        userId = intent.getLongExtra("user_id", 0);
        groupId = intent.getLongExtra("group_id", 0);
        itemId = intent.getLongExtra("item_id", 0);
        aggrType = intent.getIntExtra("aggr_type", 0);
        adId = intent.getLongExtra("ad_id", 0);
        reportVideoId = intent.getStringExtra("report_video_id");
        reportUserGroupId = intent.getLongExtra("report_user_group_id", 0);
        reportUserCommentId = intent.getLongExtra("report_user_comment_id", 0);

        // Only article reports use the stored report key.
        if (reportType == 0)
            reportKey = app.getReportKey();

        if (reportType == 1)
            titleLabel.setText(R.string.title_report_user);
        else if (reportType == 2)
            titleLabel.setText(R.string.title_report);
        else if (reportType == 3) {
            titleLabel.setText(R.string.delete_reason);
            contactView.setVisibility(View.GONE);
            post = intent.getParcelableExtra("post");
            // Post deletion reasons are limited to 200 characters. LengthFilter returns null when
            // the input fits unchanged, so a toast appears only when it returns a shorter text.
            // For example, with 195 characters already present, pasting 10 keeps 5, and 5 < 10
            // shows the limit tip.
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200) {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                    if (!isViewValid() || result == null) {
                        return result;
                    }
                    if (result.length() < source.length()) {
                        showToast(0, R.string.select_length_limited_tip);
                    }
                    return result;
                }
            }});
            contentEdit.setHint(R.string.delete_reason_input_hint);
        }
        else if (reportType == 4) {
            titleLabel.setText(R.string.title_report_video);
        }

        // The key is cleared for every type and before the id check, so a screen that closes at
        // once still consumes it.
        app.setReportKey(null);
        // The && terms bind before ||, so each type is checked against its own id; post deletion
        // (type 3) has no id check here.
        if (reportType == 0 && groupId <= 0 || reportType == 1 && userId <= 0 ||
                reportType == 2 && groupId <= 0 || reportType == 4 && groupId <=0) {
            finish();
            return;
        }

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int start, int lengthBefore, int lengthAfter) {
                // noop
            }
            @Override
            public void beforeTextChanged(CharSequence str, int start, int lengthBefore, int lengthAfter) {
                // noop
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Commit is enabled when text is present or the selected value is above 0. With
                // value 0 selected and the text emptied, the button turns off, which matches
                // submitReport needing text for value 0.
                if (s.length() > 0 || selectedOption > 0) {
                    rightButton.setEnabled(true);
                } else {
                    rightButton.setEnabled(false);
                }
            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToContent();
            }
        });

        // applyTheme must run before populateOptions, because the option rows are styled with the
        // nightMode value it sets.
        applyTheme();
        populateOptions();
    }

    /**
     * Show a toast with the given drawable id and string id.
     *
     * @param iconId The drawable id for displaying beside the text in the toast.
     * @param stringId The string id of the text to be shown.
     */
    private void showToast(int iconId, int stringId) {
        // The PopupHelper is created on first use and released in onDestroy.
        if (popupHelper == null)
            popupHelper = new PopupHelper(this);
        popupHelper.show(rootView, iconId, stringId);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1034:
            showResult(true);
            break;
        case 1035:
            showResult(false);
            break;
        }
    }

    /**
     * Show a toast about the result of the report and close the form.
     *
     * @param success True if the report succeeded.
     */
    private void showResult(boolean success) {
        // Both outcomes mark the report as submitted. That blocks any further submitReport call
        // during the 1500 ms before the screen closes.
        if (!isViewValid())
            return;
        submitting = false;
        submitted = true;
        boolean isNightMode = app.isNightModeToggled();
        if (success) {
            int resourceId = ThemeResolver.getResourceId(
                R.drawable.ic_toast_post_ok, isNightMode);
            int res = R.string.toast_report_ok;
            // Post deletion uses its own success text; the failure text is shared by all types.
            if (reportType == 3) {
                res = R.string.delete_success;
            }
            showToast(resourceId, res);
            setResult(RESULT_OK);
        } else {
            int resourceId = ThemeResolver.getResourceId(
                R.drawable.ic_toast_post_fail, isNightMode);
            int res = R.string.toast_report_fail;
            showToast(resourceId, res);
            setResult(RESULT_CANCELED);
        }
        // The dialog is held weakly, so it may already be gone; it is dismissed only when it still
        // exists and is showing.
        if (progressDialog != null) {
            ProgressDialog progress = progressDialog.get();
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
        // The delay leaves the toast visible before finish(); the validity check skips finishing
        // if the activity has already gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewValid())
                    return;
                finish();
            }
        }, 1500);
    }

    /**
     * Reset the option selection and hide the content input.
     */
    final void resetSelection() {
        for (View view : optionViews) {
            view.setSelected(false);
        }
        selectedOption = -1;
        contentEdit.setVisibility(View.INVISIBLE);
        rightButton.setEnabled(false);
        contentEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    /**
     * Postpone the scrolling to the content edit by a short delay.
     */
    final void scrollToContent() {
        // Runs 100 ms later and scrolls to the edit's bottom edge. ScrollView limits the offset to
        // its scroll range, so this scrolls as far toward the edit as the content allows.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewValid())
                    return;
                scrollView.scrollTo(0, contentEdit.getBottom());
            }
        }, 100);
    }

    /**
     * Set the UI components according to the theme.
     */
    private void applyTheme() {
        boolean isNightMode = app.isNightModeToggled();
        // The layout's default styling serves the day theme, so nothing is restyled while the mode
        // matches the stored flag.
        if (isNightMode == nightMode) {
            // No need to change.
            return;
        }
        nightMode = isNightMode;
        contentEdit.setBackgroundResource(ThemeResolver.getResourceId(
            R.drawable.report_edit_bg, isNightMode));
        contentEdit.setTextColor(getResources().getColor(
            ThemeResolver.getResourceId(R.color.ssxinzi1, nightMode)));
        contentEdit.setHintTextColor(getResources().getColor(
            ThemeResolver.getResourceId(R.color.report_edit_hint_color, nightMode)));
        ((TextView)findViewById(R.id.tv_report_contact)).setTextColor(
            ThemeResolver.getColor(this, R.color.ssxinzi3, nightMode));
    }

    /**
     * Create all the views to show for user to select the report options. The
     * items in the list and their order are decided from two sources:<br/>
     * 1. If the options from the app settings are not empty, they are used <br/>
     * 2. Otherwise, the string arrays defined in the resources are used.
     */
    private void populateOptions() {
        LinearLayout reportOptions = (LinearLayout) findViewById(R.id.report_options);
        int layout = R.layout.report_item;
        List<ReportConfig.ReportOption> options = null;
        switch(reportType) {
            case 0:
                options = app.getArticleReportOptions();
                break;
            case 1:
                options = app.getUserReportOptions();
                break;
            case 2:
                options = app.getEssayReportOptions();
                break;
            case 3:
                options = parseOptions();
                break;
            case 4:
                options = app.getVideoReportOptions();
                break;
            default:
                break;
        }
        // 远端没有配置
        if (options == null) {
            options = new ArrayList<ReportConfig.ReportOption>();
        }
        if (options.isEmpty()) {
            // These defaults also serve any report type outside 0 to 4.
            int labelNamesResource = R.array.report_names;
            int labelValuesResource = R.array.report_values;
            switch(reportType) {
                case 0:
                    labelNamesResource = R.array.report_names;
                    labelValuesResource = R.array.report_values;
                    break;
                case 1:
                    labelNamesResource = R.array.report_user_names;
                    labelValuesResource = R.array.report_user_values;
                    break;
                case 2:
                    labelNamesResource = R.array.report_essay_names;
                    labelValuesResource = R.array.report_essay_values;
                    break;
                case 3:
                    labelNamesResource = R.array.report_post_names;
                    labelValuesResource = R.array.report_post_values;
                    break;
                case 4:
                    labelNamesResource = R.array.report_video_names;
                    labelValuesResource = R.array.report_video_values;
                    break;
                default:
                    break;
            }
            String[] labels = getResources().getStringArray(labelNamesResource);
            // The values array is indexed by the labels count, so each values array must be at
            // least as long as its names array.
            int[] values = getResources().getIntArray(labelValuesResource);
            int labelCount = labels.length;
            for (int i = 0; i < labelCount; i++) {
                ReportConfig.ReportOption option = new ReportConfig.ReportOption();
                option.text = labels[i];
                option.value = values[i];
                options.add(option);
            }
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (ReportConfig.ReportOption option : options) {
            View view = layoutInflater.inflate(layout, null, false);
            TextView textView = (TextView) view.findViewById(R.id.option_text);
            textView.setTextColor(ThemeResolver.getTextColor(this, R.color.report_item_text_color, nightMode));
            View checkBtn = view.findViewById(R.id.check_btn);
            checkBtn.setBackgroundResource(ThemeResolver.getResourceId(R.drawable.report_checkbox_bg, nightMode));
            optionViews.add(view);
            textView.setText(option.text);
            // The int value is boxed to an Integer here, and the click listener casts it back.
            view.setTag(option.value);
            view.setOnClickListener(optionClickListener);

            reportOptions.addView(view);
        }
    }

    /**
     * Returns null when no post option JSON is stored, so populateOptions falls back to the
     * report_post arrays.
     */
    private List<ReportConfig.ReportOption> parseOptions() {
        String json = app.getPostReportOptionsJson();
        if(StringUtils.isEmpty(json)) {
            return null;
        } else {
            return new ReportOptionParser(json).getOptions();
        }
    }

    /**
     * Submit the report and shows a progress dialog saying confirming. May
     * display a toast and return immediately if:<br/>
     * an option is not selected for the report.
     */
    final void submitReport() {
        // submitting blocks a second tap while a request is in flight; submitted blocks re-sending
        // once a result has arrived.
        if (submitting || submitted)
            return;
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(0, R.string.network_unavailable);
            return;
        }

        if (selectedOption < 0) {
            ViewUtils.showImageToast(this, R.drawable.close_popup_textpage, R.string.toast_report_no_type);
            return;
        }

        String message = null;
        // Only the option whose value is 0 sends the typed text, and it must be non-empty. For any
        // other value message stays null.
        if (selectedOption == 0) {
            message = contentEdit.getText().toString();
            if (StringUtils.isEmpty(message)) {
                ViewUtils.showImageToast(this, R.drawable.close_popup_textpage, R.string.toast_report_no_content);
                return;
            }
        }

        submitting = true;

        ProgressDialog progress = DialogHelper.createProgressDialog(this);
        progress.setMessage(getString(R.string.info_is_committing_report));
        // The dialog cannot be cancelled, so it stays up until showResult or onDestroy dismisses
        // it.
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // Only a weak reference is kept; showResult and onDestroy must allow for it being cleared.
        progressDialog = new WeakReference<ProgressDialog>(progress);

        // Article and essay reports share ReportTask with a null video id; video reports pass
        // reportVideoId. These tasks, and ReportUserTask, report back through the handler.
        switch (reportType) {
        case 0:
        case 2:
            new ReportTask(this, handler, selectedOption, message,
                    new ItemIdInfo(groupId, itemId, aggrType), reportKey, adId, null)
            .startTask();
            break;
        case 1:
            ReportUserTask reportUserTask = new ReportUserTask(this,
                    handler, selectedOption, message, userId);
            reportUserTask.groupId = reportUserGroupId;
            reportUserTask.commentId = reportUserCommentId;
            reportUserTask.startTask();
            break;
        case 3:
            // Post deletion sends THREAD_SET_ONLY with the post id, forum id, selected value and
            // text; its result comes through the Volley listeners below instead of the handler.
            if (post != null) {
                TopicApi.doPostAction(UserPermType.THREAD_SET_ONLY.mActionType, post.getId(), post.getForum().mId, selectedOption, message, actionListener, errorListener);
            }
            break;
        case 4:
            new ReportTask(this, handler, selectedOption, message,
                    new ItemIdInfo(groupId, itemId, aggrType), reportKey, adId, reportVideoId)
                    .startTask();
            break;
        default:
            break;
        }
    }

    /**
     * A null response, or one whose mSuccess is false, counts as a failure.
     */
    private Response.Listener<ActionResponse> actionListener = new Response.Listener<ActionResponse>() {
        @Override
        public void onResponse(ActionResponse response) {
            if (response != null && response.mSuccess) {
                showResult(true);
            } else {
                showResult(false);
            }
        }
    };

    /**
     * Any Volley error is shown as a failed report.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showResult(false);
        }
    };


    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing before the window is destroyed, then releases the popup
        // helper.
        ProgressDialog progress = progressDialog != null ? progressDialog.get() : null;
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (popupHelper != null) {
            popupHelper.release();
            popupHelper = null;
        }
        super.onDestroy();
    }
}
