/*
 * Settings screen activity. init finds each settings row in the layout, seeds its switch or label
 * from the ArticleAppData singleton, and hides rows that app data, the build's channel or the
 * debug flags turn off. Each row is then wired to a listener object that holds this activity. Rows
 * that open a single-choice dialog keep a dialog position and map it through a small int table to
 * the stored preference. Every change sets settingChanged, so onPause applies and saves the data
 * once. Cache-size and refresh callbacks are registered in init and removed in onDestroy, and
 * onResume logs the entry event and redraws the new-version dot and the cache size.
 */
package com.ss.android.article.base.feature.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.dialog.LoginDialogFactory;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.permanent.PermanentNotifyManager;
import com.ss.android.article.base.utils.debug.DebugHelper;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.update.UpdateManager;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ManifestMetaReader;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ad.AdUriResolver;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.activity.SplashAdActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.SettingsActionHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.view.SwitchButton;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Receives BaseAppData cache-size and refresh callbacks and is passed to SettingsActionHelper as
 * its listener. Most fields are views captured once in init and read again by refreshTheme without
 * further lookups, so they must be assigned before a theme refresh touches them.
 */
public class BaseSettingActivity extends BaseThemedActivity implements BaseAppData.RefreshListener,
        BaseAppData.CacheSizeListener, SettingsActionHelper.ActionListener {
    /**
     * The activity itself, stored in init as a Context for PermanentNotifyManager and for
     * ThemeResolver color lookups.
     */
    Context activityContext;
    protected ArticleAppData appData;

    protected AccountManager accountManager;
    ColorFilter colorFilter;
    /**
     * Version name shown in the current-version row. init replaces it with the app info version
     * name and falls back to 1.0 when that is empty.
     */
    String version = "1.0";
    /**
     * Dirty flag. Every setter and choice handler below sets it, and saveSettingsIfChanged reads
     * and clears it, so several edits in one visit cost a single apply and save.
     */
    protected boolean settingChanged = false;
    protected boolean resumed = false;
    private boolean domainSwitchEnabled =false;
    /**
     * Taken from the launching intent's from_notification extra. It is passed to the splash check
     * only on the first resume.
     */
    private boolean fromNotification = false;
    /**
     * Stays true until the first onResume finishes, so later resumes never forward
     * fromNotification to the splash check.
     */
    private boolean firstResume = true;

    protected View newVersionDot;
    private View updateLayout;
    private TextView updateText;
    private TextView currentVersionText;

    private View useHelpLayout;
    private TextView useHelpText;

    private View splashAdLayout;
    private TextView splashAdText;

    private View recommendationLayout;
    private TextView recommendationText;

    /**
     * Switches that subclasses can reach. Each is seeded from appData in init and re-skinned in
     * refreshTheme.
     */
    protected SwitchButton listModeSwitch,nightModeSwitch,notifySwitch,useInfoSwitch;
    private View switchDomainLayout;
    private TextView switchDomainText;
    private SwitchButton switchDomainSwitch;
    protected SwitchButton interactiveSwitch;
    protected SwitchButton permanentNotifySwitch;
    private View eventHostLayout;
    private EditText hostInput;
    private TextView hostOkButton;
    private TextView userAgreementLink;
    private TextView copyrightText;
    TextView releaseInfoText;
    private TextView feedbackText;
    private ViewGroup refreshButtonLayout;
    private TextView refreshButtonText;
    private SwitchButton refreshButtonSwitch;
    private View concernTopicLayout;
    private View fontSizeLayout;
    protected TextView fontSizeText;
    private View clearCacheLayout;
    private TextView clearCacheText;
    private View loadImageLayout;
    private View refreshListLayout;
    private View notifyLayout;
    private View interactiveLayout;
    private View useInfoLayout;
    private View listCommentLayout;
    private TextView listCommentText;
    private TextView useInfoText;
    private TextView notifyText;
    private View permanentNotifyLayout;
    private TextView permanentNotifyText;
    private TextView interactiveText;
    private TextView nightModeText;
    private View shareWhenFavorLayout;
    private TextView shareWhenFavorText;
    protected SwitchButton shareWhenFavorSwitch;

    private View miniVideoLayout;
    private TextView miniVideoText;
    protected SwitchButton miniVideoSwitch;

    private View listModeLayout;
    private TextView listModeText;
    private View nightModeLayout;
    private TextView fontSizeTitleText,loadImageTitleText,refreshListTitleText;
    protected TextView listCommentModeText;
    protected TextView refreshListText,loadImageText,cacheSizeText;

    /**
     * Created in init with this activity as context and as listener. clearCache and checkVersion
     * delegate to it.
     */
    SettingsActionHelper actionHelper;

    private View lineTop1, lineTop2, lineTop3, lineTop4, lineBottom1, lineBottom2, lineBottom3, lineBottom4;

    /**
     * Each table maps between a dialog position and a stored preference value. Every table only
     * swaps entries or leaves them in place, so it is its own inverse. That lets the same array
     * turn a stored value into a dialog index in init and a chosen index into a stored value in
     * the on...Selected handlers. Font size example: stored 0 gives index fontSizeValues[0] = 1,
     * and picking index 1 stores fontSizeValues[1] = 0.
     */
    static final int[] fontSizeValues = new int[]{1,0,2,3};
    static final int[] refreshValues = new int[]{1,0,2};
    static final int[] bandwidthValues = new int[]{1,0,2};
    static final int[] commentValues = new int[]{2,1,0};

    /**
     * These four indexes are positions in the matching label arrays and dialogs, not stored
     * values. Each starts at 1 until init derives it from the stored preference.
     */
    protected int fontSizeIndex = 1;
    protected String[] fontSizeLabels;
    protected String[] listModeLabels;
    protected String[] refreshLabels;
    protected String[] loadImageLabels;
    protected String[] commentLabels;
    protected int refreshIndex = 1;
    protected int bandwidthIndex = 1;
    protected int commentIndex = 1;

    /**
     * Built once per activity with a reference back to it. The clear-cache listener becomes the
     * confirm button of showClearCacheDialog.
     */
    private View.OnClickListener copyrightClickListener = new CopyrightClickListener(this);
    private View.OnClickListener feedbackClickListener = new FeedbackClickListener(this);
    private DialogInterface.OnClickListener clearCacheClickListener = new ClearCacheDialogListener(this);

    /**
     * Raw JSON text from the gd_ext_json extra. onResume parses it again each time and attaches it
     * to the enter event.
     */
    private String gdExtJson;

    /**
     * Static, so setCustomLoadImage affects every later instance. It picks the custom or the
     * default load-image title in init and in showLoadImageDialog.
     */
    private static boolean customLoadImage = false;
    int clickCount = 0;
    long lastCheckTime = 0;
    /**
     * Set when init shows the getDebugInfo text in the release line instead of the plain version
     * string.
     */
    boolean debugInfoShown = false;

    /**
     * Builds the screen in one pass, and a few steps depend on order. appData listeners are
     * registered first. The recommendation row is resolved before the update row checks its
     * visibility. Each choice label array is loaded before the update...Text call that indexes it.
     */
    @Override
    protected void init() {
        super.init();

        activityContext = this;

        appData = ArticleAppData.getInstance();
        accountManager = AccountManager.getInstance();
        colorFilter = ArticleAppData.getTintColorFilter();

        // Paired with the removals in onDestroy. From here on appData may call onCacheSize and
        // refresh on this activity.
        appData.addCacheSizeListener(this);
        appData.addRefreshListener(this);
        domainSwitchEnabled = appData.isSwitchDomainEnabled();
        actionHelper = new SettingsActionHelper(this, this, this);

        // 判断是否是从通知栏点击进入
        Intent intent = getIntent();
        if(intent != null){
            // Missing extras yield false and null, so a plain launch forwards no notification flag
            // and logs no extra JSON.
            fromNotification = intent.getBooleanExtra("from_notification", false);
            gdExtJson = intent.getStringExtra("gd_ext_json");
        }

        firstResume = true;
        titleView.setText(R.string.title_setting);
        userAgreementLink = (TextView) findViewById(R.id.user_agreement_link);
        userAgreementLink.setOnClickListener(new UserAgreementListener(this));
        copyrightText = (TextView) findViewById(R.id.copyright);
        copyrightText.setOnClickListener(copyrightClickListener);
        // The feedback action uses the title bar's right text slot, which is made visible here.
        feedbackText = (TextView) titleBar.findViewById(R.id.right_text);
        feedbackText.setText(R.string.setting_feedback);
        feedbackText.setVisibility(View.VISIBLE);
        feedbackText.setOnClickListener(feedbackClickListener);

        releaseInfoText = (TextView) findViewById(R.id.release_info);
        version = appData.getAppInfo().getVersionName();
        if(StringUtils.isEmpty(version)){
            version = "1.0";
        }
        String text = appData.getVersionString();
        // Debug builds, and builds whose manifest channel meta equals local_test, show the longer
        // diagnostic text from getDebugInfo instead of the version string.
        if(Logger.debug() || "local_test".equals(ManifestMetaReader.getInstance(getApplicationContext()).getMetaOrDefault("meta_umeng_channel", ""))){
            text = getDebugInfo();
            debugInfoShown = true;
        }

        releaseInfoText.setText(text);

        clearCacheText = (TextView) findViewById(R.id.clear_text);
        clearCacheLayout = findViewById(R.id.clear);
        clearCacheLayout.setOnClickListener(new ClearCacheLayoutListener(this));

        cacheSizeText = (TextView) findViewById(R.id.cache_size);

        // 设置应用推荐
        recommendationLayout = findViewById(R.id.recommendation);
        recommendationText = (TextView) findViewById(R.id.recommendation_text);
        recommendationLayout.setOnClickListener(new RecommendationClickListener(this));
        refreshRecommendation();

        updateText = (TextView) findViewById(R.id.update_text);
        updateLayout = findViewById(R.id.update);
        updateLayout.setOnClickListener(new UpdateClickListener(this));
        // This relies on refreshRecommendation() above having already hidden the recommendation
        // row. When it is gone, the update row takes the head-of-group background and a 15dp top
        // margin so the group still looks attached. Moving this check above that call would always
        // see the layout's initial visibility.
        if(recommendationLayout.getVisibility() == View.GONE){
            ViewUtils.setBackgroundResource(updateLayout, ThemeResolver.getResId(R.drawable.bg_row_head, appData.isNightMode()));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) updateLayout.getLayoutParams();
            lp.topMargin = (int)ViewUtils.dipToPx(this, 15.0f);
            updateLayout.setLayoutParams(lp);
        }

        if(!appData.isUpdateEntryVisible()) {
            updateLayout.setVisibility(View.GONE);
        }

        newVersionDot = findViewById(R.id.version_new);
        currentVersionText = (TextView) findViewById(R.id.current_version);
        currentVersionText.setText(version);

        useHelpText = (TextView) findViewById(R.id.use_help_text);
        useHelpLayout = findViewById(R.id.use_help);
        useHelpLayout.setOnClickListener(new UseHelpClickListener(this));

        splashAdText = (TextView) findViewById(R.id.splash_ad_text);
        splashAdLayout = findViewById(R.id.splash_ad);
        splashAdLayout.setOnClickListener(new SplashAdClickListener(this));

        // hide the splash ad setting when there is no splash ad
        AdUriResolver resolver = AdUriResolver.getInstance(this);
        // Only whether the list is empty matters here. Its entries are not read by this screen.
        List splashAds = resolver.getSplashAds();
        if (splashAds == null || splashAds.isEmpty())
            splashAdLayout.setVisibility(View.GONE);
        
        listModeLayout = findViewById(R.id.setting_list_mode);
        listModeSwitch = (SwitchButton) findViewById(R.id.list_mode_switcher);
        listModeText = (TextView) findViewById(R.id.list_mode_text);
        listModeSwitch.setChecked(appData.isListModeEnabled());
        listModeSwitch.setOnCheckStateChangeListener(new ListModeSwitchListener(this));

        nightModeLayout = findViewById(R.id.night_mode);
        nightModeText = (TextView) findViewById(R.id.night_mode_text);
        nightModeSwitch = (SwitchButton) findViewById(R.id.night_mode_switcher);

        refreshButtonLayout = (ViewGroup) findViewById(R.id.refresh_button_switch);
        refreshButtonSwitch = (SwitchButton) findViewById(R.id.refresh_button_switcher);
        refreshButtonText = (TextView) findViewById(R.id.refresh_button_text);
        if (!appData.isRefreshButtonSettingVisible()) {
            refreshButtonLayout.setVisibility(View.GONE);
        } else {
            int value = appData.getRefreshButtonSetting();
            // A negative stored value counts as 1, so an unset preference shows the switch on. Any
            // positive value means on and 0 means off.
            if (value < 0)
                value = 1;
            refreshButtonSwitch.setChecked(value > 0);
            refreshButtonSwitch.setOnCheckStateChangeListener(new RefreshButtonSwitchListener(this));
        }

        nightModeSwitch.setChecked(appData.isNightMode());
        nightModeSwitch.setOnCheckStateChangeListener(new NightModeSwitchListener(this));

        useInfoLayout = findViewById(R.id.use_info_structure);
        useInfoText = (TextView) findViewById(R.id.use_info_structure_text);
        // This row is only ever made visible here. When the flag is off, the row keeps whatever
        // visibility the layout gives it.
        if(appData.isUseInfoStructureVisible()){
            useInfoLayout.setVisibility(View.VISIBLE);
        }
        useInfoSwitch = (SwitchButton) findViewById(R.id.use_info_structure_switcher);
        useInfoSwitch.setChecked(appData.isUseInfoStructureEnabled());
        useInfoSwitch.setOnCheckStateChangeListener(new UseInfoSwitchListener(this));

        fontSizeTitleText = (TextView) findViewById(R.id.font_size_text);
        fontSizeLayout = findViewById(R.id.setting_font_size);
        fontSizeText = (TextView) findViewById(R.id.font_size);
        fontSizeLayout.setOnClickListener(new FontSizeClickListener(this));
        fontSizeLabels = getResources().getStringArray(R.array.fontsize_choices);
        // The stored font preference becomes a dialog index through fontSizeValues, and a negative
        // stored value is reset to 0 first. Example: stored 0 maps to index 1, so
        // fontSizeLabels[1] is shown.
        int _fontSizeIndex = appData.getFontSizePref();
        if (_fontSizeIndex < 0 || _fontSizeIndex > fontSizeValues.length)
            _fontSizeIndex = 0;
        fontSizeIndex = fontSizeValues[_fontSizeIndex];
        updateFontSizeText();


        listCommentText = (TextView) findViewById(R.id.list_comment_text);
        listCommentLayout = findViewById(R.id.setting_list_comment);
        listCommentModeText = (TextView) findViewById(R.id.list_comment_mode);
        listCommentLayout.setOnClickListener(new ListCommentClickListener(this));

        // The channel lookup is wrapped so a failure while reading app info leaves the
        // list-comment row visible. A single named channel value hides the row.
        try {
            if ("lenovo".equals(appData.getAppInfo().getChannel()))
                listCommentLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        // Same mapping as font size, but with commentValues. Example: stored 0 becomes index
        // commentValues[0] = 2, so commentLabels[2] is shown.
        int _commentIndex = appData.getListCommentPref();
        if (_commentIndex < 0 || _commentIndex > commentValues.length)
            _commentIndex = 0;
        commentLabels = getResources().getStringArray(R.array.list_comment_choices);
        commentIndex = commentValues[_commentIndex];
        updateCommentText();

        refreshListTitleText = (TextView) findViewById(R.id.refresh_list_text);
        refreshListLayout = findViewById(R.id.setting_refresh_list);
        refreshListText = (TextView) findViewById(R.id.refresh_list_mode);
        refreshListLayout.setOnClickListener(new RefreshListClickListener(this));
        refreshLabels = getResources().getStringArray(R.array.refresh_list_choices);
        // Stored 0 becomes index 1 and stored 1 becomes index 0, while 2 stays 2, following
        // refreshValues.
        int _refreshIndex = appData.getRefreshListPref();
        if (_refreshIndex < 0 || _refreshIndex > refreshValues.length)
            _refreshIndex = 0;
        refreshIndex = refreshValues[_refreshIndex];
        updateRefreshText();


        loadImageTitleText = (TextView) findViewById(R.id.load_image_text);
        // Because customLoadImage is static, the title chosen here depends on whatever
        // setCustomLoadImage set before this activity was created.
        if (customLoadImage) {
            loadImageTitleText.setText(R.string.setting_load_image_custom);
        } else {
            loadImageTitleText.setText(R.string.setting_load_image);
        }
        loadImageLayout = findViewById(R.id.setting_load_image);
        loadImageText = (TextView) findViewById(R.id.load_image_mode);
        loadImageLayout.setOnClickListener(new LoadImageClickListener(this));
        loadImageLabels = getResources().getStringArray(R.array.load_image_choices);
        // bandwidthValues swaps 0 and 1 like refreshValues. Stored 1 becomes index 0, so
        // loadImageLabels[0] is shown.
        int _bandwidthIndex = appData.getLoadImagePref();
        if (_bandwidthIndex < 0 || _bandwidthIndex > bandwidthValues.length)
            _bandwidthIndex = 0;
        bandwidthIndex = bandwidthValues[_bandwidthIndex];
        updateLoadImageText();

        listModeLabels = getResources().getStringArray(R.array.list_mode_choices);

        notifyLayout = findViewById(R.id.notify);
        notifyText = (TextView) findViewById(R.id.notify_text);
        notifySwitch = (SwitchButton) findViewById(R.id.notify_switcher);
        notifySwitch.setChecked(appData.isPushNotifyEnabled());
        notifySwitch.setOnCheckStateChangeListener(new NotifySwitchListener(this));

        // The push row's visibility comes from a static BaseAppData check on the application
        // context. It does not depend on whether push is currently enabled.
        if (BaseAppData.isSettingsNotifyEnabled(getApplicationContext())) {
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            notifyLayout.setVisibility(View.GONE);
        }

        permanentNotifyLayout = findViewById(R.id.permanent_notify);
        permanentNotifyText = (TextView) findViewById(R.id.permanent_notify_text);
        permanentNotifySwitch = (SwitchButton) findViewById(R.id.permanent_notify_switcher);
        permanentNotifySwitch.setChecked(appData.isPermanentNotifyEnabled());
        permanentNotifySwitch.setOnCheckStateChangeListener(new PermanentNotifySwitchListener(this));
        // The permanent-notification switch is seeded and wired even when its row ends up hidden.
        if(appData.isPermanentNotifyVisible()){
            permanentNotifyLayout.setVisibility(View.VISIBLE);
        }else{
            permanentNotifyLayout.setVisibility(View.GONE);
        }

        interactiveLayout = findViewById(R.id.interactive);
        interactiveText = (TextView) findViewById(R.id.interactive_text);
        interactiveSwitch = (SwitchButton) findViewById(R.id.interactive_switcher);
        interactiveSwitch.setChecked(appData.isInteractiveEnabled());
        interactiveSwitch.setOnCheckStateChangeListener(new InteractiveSwitchListener(this));
        shareWhenFavorLayout=findViewById(R.id.share_when_favor);
        shareWhenFavorText=(TextView)findViewById(R.id.share_when_favor_text);
        shareWhenFavorSwitch=(SwitchButton)findViewById(R.id.share_when_favor_switcher);
        shareWhenFavorSwitch.setChecked(appData.isShareWhenFavorEnabled());
        shareWhenFavorSwitch.setOnCheckStateChangeListener(new ShareWhenFavorSwitchListener(this));

        miniVideoLayout = findViewById(R.id.mini_video);
        miniVideoText = (TextView) findViewById(R.id.mini_video_text);
        miniVideoSwitch = (SwitchButton) findViewById(R.id.mini_video_switcher);
        miniVideoSwitch.setChecked(appData.isMiniVideoEnabled());
        miniVideoSwitch.setOnCheckStateChangeListener(new MiniVideoSwitchListener(this));
        if(appData.isMiniVideoVisible()){
            miniVideoLayout.setVisibility(View.VISIBLE);
        }else{
            miniVideoLayout.setVisibility(View.GONE);
        }

        switchDomainLayout = findViewById(R.id.switch_domain);
        switchDomainText = (TextView) findViewById(R.id.switch_domain_text);
        switchDomainSwitch = (SwitchButton) findViewById(R.id.switch_domain_switcher);
        switchDomainSwitch.setChecked(appData.isSwitchDomainEnabled());
        switchDomainSwitch.setOnCheckStateChangeListener(new SwitchDomainSwitchListener(this));
        eventHostLayout = findViewById(R.id.event_host);
        hostInput = (EditText) findViewById(R.id.host_input);
        // This event-host block and the concern-topic block below use the same debug-or-local_test
        // test. hostOkButton is only looked up inside it, so in other builds the field stays null.
        if(Logger.debug() || "local_test".equals(ManifestMetaReader.getInstance(getApplicationContext()).getMeta("meta_umeng_channel"))){
            eventHostLayout.setVisibility(View.VISIBLE);
            hostInput.setText(appData.getEventSenderHost());
            // The keyboard action and the OK button each reach saveHost through a listener holding
            // this activity.
            hostInput.setOnEditorActionListener(new HostEditorActionListener(this));
            hostOkButton = (TextView) findViewById(R.id.host_ok);
            hostOkButton.setOnClickListener(new HostOkClickListener(this));
        }else{
            eventHostLayout.setVisibility(View.GONE);
        }

        concernTopicLayout = findViewById(R.id.concern_topic_layout);
        if(Logger.debug() || "local_test".equals(ManifestMetaReader.getInstance(getApplicationContext()).getMeta("meta_umeng_channel"))){
            concernTopicLayout.setVisibility(View.VISIBLE);
            SwitchButton concernTopicSwitcher = (SwitchButton) findViewById(R.id.concern_topic_switcher);
            concernTopicSwitcher.setChecked(appData.isConcernTopicEnabled());
            concernTopicSwitcher.setOnCheckStateChangeListener(new ConcernTopicSwitchListener(this));
        }else{
            concernTopicLayout.setVisibility(View.GONE);
        }
        

        // Divider views that refreshTheme tints with a single shared color.
        lineTop1 = findViewById(R.id.line1);
        lineTop2 = findViewById(R.id.line2);
        lineTop3 = findViewById(R.id.line3);
        lineTop4 = findViewById(R.id.line4);
        lineBottom1 = findViewById(R.id.line_bottom1);
        lineBottom2 = findViewById(R.id.line_bottom2);
        lineBottom3 = findViewById(R.id.line_bottom3);
        lineBottom4 = findViewById(R.id.line_bottom4);

        // Both debug sections are set up last, after every regular row is bound.
        setupMonitorSwitch();
        setupTestEnvironment();
    }

    /**
     * Shown when either the debug helper flag or logger debug is on. The stored test-environment
     * flag is read once and decides whether the test user name row starts visible. The switch
     * listener receives that row so it can toggle it, and the OK listener receives the name field.
     */
    private void setupTestEnvironment(){
        if(DebugHelper.isDebugEnabled() || Logger.debug()){
            View userNameLayout = findViewById(R.id.test_user_info_layout);
            ViewUtils.setVisibility(findViewById(R.id.test_environment_layout), View.VISIBLE);
            boolean enabled = appData.isTestEnvironmentEnabled();
            SwitchButton switcher = (SwitchButton) findViewById(R.id.test_environment_switcher);
            switcher.setChecked(enabled);
            userNameLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            switcher.setOnCheckStateChangeListener(new TestEnvironmentSwitchListener(this, userNameLayout));

            final EditText userNameInput = (EditText) findViewById(R.id.test_user_name);
            View usernameOkButton = findViewById(R.id.test_username_ok);
            userNameInput.setText(appData.getTestUserName());
            usernameOkButton.setOnClickListener(new TestUsernameOkListener(this, userNameInput));
        }else{
            ViewUtils.setVisibility(findViewById(R.id.test_environment_layout), View.GONE);
        }


    }

    /**
     * Needs both debug flags, whereas setupTestEnvironment needs either one. When the check fails
     * nothing is touched, so the monitor row keeps its layout visibility.
     */
    private void setupMonitorSwitch(){
        if(DebugHelper.isDebugEnabled() && Logger.debug()){
            boolean enabled = DebugHelper.isMonitorEnabled();
            ViewUtils.setVisibility(findViewById(R.id.monitor_layout), View.VISIBLE);
            SwitchButton switcher = (SwitchButton) findViewById(R.id.monitor_switcher);
            switcher.setChecked(enabled);
            switcher.setOnCheckStateChangeListener(new MonitorSwitchListener(this));
        }
    }

    /**
     * The title is chosen only in init and when the load-image dialog opens, so this must be
     * called before an instance is built for the custom title to show on its row.
     */
    public static void setCustomLoadImage(boolean customLoadImageFlag) {
        customLoadImage = customLoadImageFlag;
    }

    /**
     * Returns without doing anything for a null context. A null or empty gd_ext_json adds no
     * extra. from_notification is never set here, so starts through this method count as not
     * coming from a notification.
     */
    public static void start(Context context, String gd_ext_json) {
        if (context == null)
            return;
        Intent intent = new Intent(context, BaseSettingActivity.class);
        if(!StringUtils.isEmpty(gd_ext_json)) {
            intent.putExtra("gd_ext_json", gd_ext_json);
        }
        context.startActivity(intent);
    }

    /**
     * A press while the activity is already finishing is ignored. When this activity is the task
     * root, the app's launch intent is fetched before finish and started after it, so finishing
     * first still leads into the app's launch screen.
     */
    @Override
    public void onBackPressed() {
        if(!isFinishing()) {
            Intent intent = null;
            if(isTaskRoot()) {// 已是task root时，关闭后启动应用主界面
                intent = IntentUtils.getLaunchIntentForPackage(this, getPackageName());
            }
            finish();
            if(intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * appData is null only if init never ran. The check skips listener removal in that case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appData != null) {
            appData.removeCacheSizeListener(this);
            appData.removeRefreshListener(this);
        }
    }


    /**
     * The type argument is ignored, so any size report redraws the row. Reports that arrive after
     * finishing, or before the cache size view exists, are dropped.
     */
    @Override
    public void onCacheSize(int type, long size) {
        if (isFinishing2() || cacheSizeText == null)
            return;

        updateCacheSize(size);
    }

    /**
     * Starts from the version string and appends one newline-separated line each for user id,
     * device id, local city, current city, manifest version and API version. Returns null when
     * appData or its version string is missing.
     */
    final String getDebugInfo(){
        if(appData != null && appData.getVersionString() != null){
            String debugInfo = appData.getVersionString();
            debugInfo += "\n" + "uid: " + AccountManager.getInstance().getUserId();
            debugInfo += "\n" + "device_id: " + AppLog.getDeviceId();
            debugInfo += "\n" + "user_city: " + appData.getLocalCityName();
            debugInfo += "\n" + "current_city: " + appData.getCurrentCityName();
            debugInfo += "\n" + "manifest_version: " + appData.getAppInfo().getManifestVersion();
            debugInfo += "\n" + "api_version: " + appData.getAppInfo().getApiVersion();

            return debugInfo;
        }else{
            return null;
        }
    }

    /**
     * Formats bytes in the largest unit that fits, with two decimals for KB and MB, using the
     * default locale. Examples: 1,572,864 gives 1.50MB, 2,048 gives 2.00KB and 512 gives 512B. A
     * negative size shows a dash. When cache-size display is disabled the size is forced to 0
     * first, so even an unknown size shows 0B. The result is inserted into the cur_cache_size_fmt
     * template.
     */
    void updateCacheSize(long size) {
        if (!appData.isCacheSizeEnabled())
            size = 0;

        String str;
        if (size < 0)
            str = " - ";
        else if (size >= 1024*1024)
            str = String.format("%.2fMB", size / (1024f * 1024f));
        else if (size >= 1024)
            str = String.format("%.2fKB", size / 1024f);
        else
            str = String.format("%dB", size);
        str = String.format(getString(R.string.cur_cache_size_fmt), str);
        cacheSizeText.setText(str);
    }

    /**
     * Passes -1 while appData has no cache size ready, which updateCacheSize renders as a dash.
     */
    protected void updateCacheSizeText() {
        if (isFinishing2() || cacheSizeText == null)
            return;

        if (appData.isCacheSizeReady())
            updateCacheSize(appData.getCacheSize());
        else
            updateCacheSize(-1);
    }

    /**
     * Every event logged from this screen goes under the more_tab category, with the given label.
     */
    protected void trackEvent(String label) {
        EventLogger.onEvent(this, "more_tab", label);
    }

    @Override
    protected int getLayout() {
        return R.layout.setting_activity;
    }

    /**
     * Reapplies day or night resources through ThemeResolver, using the inherited nightMode flag.
     * It covers each captured row background, text color, divider and switch. Rows that end a
     * group use item_setting_bottom and the rest use item_setting_middle.
     */
    @Override
    protected void refreshTheme() {
        super.refreshTheme();
        Resources res = getResources();

        // The feedback button and the user agreement link take color state lists rather than
        // single colors, so their pressed states stay themed.
        ViewUtils.setBackgroundResource(feedbackText, ThemeResolver.getResId(R.drawable.btn_common, nightMode));
        feedbackText.setTextColor(res.getColorStateList(ThemeResolver.getResId(R.color.btn_common_text, nightMode)));

        nightModeLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle, nightMode));
        nightModeText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        listModeLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle, nightMode));
        listModeText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        fontSizeLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        fontSizeTitleText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));
        fontSizeText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        listCommentLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_bottom,nightMode));
        listCommentText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));
        listCommentModeText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        refreshListLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        refreshListTitleText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));
        refreshListText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        loadImageLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        loadImageTitleText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));
        loadImageText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        clearCacheLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_bottom,nightMode));
        clearCacheText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));
        cacheSizeText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        notifyLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        notifyText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        permanentNotifyLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        permanentNotifyText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        interactiveLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        interactiveText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        useInfoLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        useInfoText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        shareWhenFavorLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        shareWhenFavorText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        miniVideoLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_bottom,nightMode));
        miniVideoText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        recommendationLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        recommendationText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        updateLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        updateText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));
        currentVersionText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        switchDomainLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle,nightMode));
        switchDomainText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        useHelpLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_bottom,nightMode));
        useHelpText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        splashAdLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_bottom,nightMode));
        splashAdText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_item_text, nightMode)));

        userAgreementLink.setTextColor(res.getColorStateList(ThemeResolver.getResId(R.color.check_link_text, nightMode)));
        copyrightText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_copyright, nightMode)));
        releaseInfoText.setTextColor(res.getColor(ThemeResolver.getResId(R.color.setting_copyright, nightMode)));

        ViewUtils.setBackgroundResource(lineTop1, ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        ViewUtils.setBackgroundResource(lineTop2, ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        ViewUtils.setBackgroundResource(lineTop3, ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        ViewUtils.setBackgroundResource(lineTop4, ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        ViewUtils.setBackgroundResource(lineBottom1, ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        ViewUtils.setBackgroundResource(lineBottom2, ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        ViewUtils.setBackgroundResource(lineBottom3, ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        ViewUtils.setBackgroundResource(lineBottom4, ThemeResolver.getResId(R.color.ssxinxian1, nightMode));

        // Every switch skinned here gets the same thumb and track drawables.
        listModeSwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        listModeSwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
        refreshButtonLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.item_setting_middle, nightMode));
        refreshButtonText.setTextColor(ThemeResolver.getColor(activityContext, R.color.ssxinzi1, nightMode));
        refreshButtonSwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        refreshButtonSwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
        nightModeSwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        nightModeSwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
        notifySwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        notifySwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
        interactiveSwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        interactiveSwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
        useInfoSwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        useInfoSwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
        permanentNotifySwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        permanentNotifySwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
        shareWhenFavorSwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        shareWhenFavorSwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
        miniVideoSwitch.setThumbResource(ThemeResolver.getResId(R.drawable.button_switch_all, nightMode));
        miniVideoSwitch.setTrackResource(ThemeResolver.getResId(R.drawable.mine_preference_switch_track, nightMode));
    }

    @Override
    protected int getDayBackgroundRes() {
        return R.color.ssxinmian3;
    }

    @Override
    protected int getNightBackgroundRes() {
        return R.color.ssxinmian3_night;
    }

    /**
     * Does nothing when no setting changed since the last save. Otherwise it clears the flag,
     * applies the settings held in appData, and then saves them with this activity as context.
     */
    protected void saveSettingsIfChanged() {
        if (!settingChanged)
            return;
        settingChanged = false;
        appData.applySettings();
        appData.saveData(this);
    }


    /**
     * This is the only place in the class that persists changes, so any exit that pauses the
     * screen saves pending edits.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveSettingsIfChanged();
    }

    /**
     * gd_ext_json is parsed on every resume, and invalid JSON is swallowed so the event is logged
     * with a null extra. The dot and cache size are redrawn because either may have changed while
     * the screen was away. Only the first resume passes fromNotification to the splash check;
     * later resumes pass false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JSONObject gdExtra = null;
        if (!StringUtils.isEmpty(gdExtJson)) {
            try {
                gdExtra = new JSONObject(gdExtJson);
            } catch (Exception e) {
                // ignore
            }
        }
        EventLogger.onEventWithExtra(this, "more_tab", "enter", 0, 0, gdExtra);
        updateNewVersionDot();
        updateCacheSizeText();
        SplashAdActivity.checkShowSplash(this, firstResume?fromNotification:false);
        firstResume = false;
    }

    /**
     * Accepts name:port text where the port is all digits. Example: myhost:8080 matches and is
     * saved. An empty field clears the host and shows the closed toast. Text such as myhost or
     * myhost:abc leaves the stored host unchanged and shows the error toast. Nothing happens when
     * the host field was never bound.
     */
    final void saveHost(){
        if(hostInput != null){
            String host = hostInput.getEditableText().toString().trim();
            String regex = "^\\s*(.*?):(\\d+)\\s*$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(host);
            if(!m.matches()){
                if(TextUtils.isEmpty(host)){
                    appData.setEventSenderHost("");
                    ViewUtils.showToast(this, R.drawable.doneicon_popup_textpage, R.string.event_host_close);
                }else{
                    ViewUtils.showToast(this, R.drawable.close_popup_textpage, R.string.event_host_error);
                }
            }else{
                appData.setEventSenderHost(host);
                ViewUtils.showToast(this, R.drawable.doneicon_popup_textpage, R.string.event_host_success);
            }
        }
    }

    /**
     * Any index outside 0..1 is treated as 0, and index 1 means list mode on. settingChanged is
     * set only when the value actually differs, so choosing the current mode triggers no save.
     */
    protected void setListModeSwitch(int modeIndex) {
        if (modeIndex < 0 || modeIndex > 1)
            modeIndex = 0;
        boolean useListMode = modeIndex > 0;
        if (useListMode != appData.isListModeEnabled()) {
            appData.setListModeEnabled(useListMode);
            settingChanged = true;
        }
    }

    /**
     * Writes to appData at once, but persistence waits for onPause. A change is marked even when
     * the value did not differ.
     */
    void setNotifyEnabled(boolean isChecked){
        appData.setPushNotifyEnabled(isChecked);
        settingChanged = true;
        if(isChecked){
            trackEvent("notify_on");
        }else{
            trackEvent("notify_off");
        }
    }

    /**
     * Besides storing the flag, this starts or stops the permanent notification right away through
     * its manager.
     */
    void setNotifyBarEnabled(boolean isChecked){
        appData.setPermanentNotifyEnabled(isChecked);
        settingChanged = true;
        if(isChecked){
            PermanentNotifyManager.getInstance(activityContext).enable();
            trackEvent("notify_bar_on");
        }else{
            PermanentNotifyManager.getInstance(activityContext).disable();
            trackEvent("notifiy_bar_off");
        }
    }

    /**
     * Also records that the user set this option explicitly.
     */
    void setFavShareEnabled(boolean isChecked){
        settingChanged = true;
        appData.setShareWhenFavorEnabled(isChecked);
        appData.setShareWhenFavorUserSet(true);
        if(isChecked){
            trackEvent("fav_share_switcher_on");
        }else{
            trackEvent("fav_share_switcher_off");
        }
    }

    /**
     * Stores the small-window flag and logs an on or off event, like the other switch setters.
     */
    final void setSmallWindow(boolean isChecked) {
        settingChanged = true;
        appData.setSmallWindowEnabled(isChecked);
        if(isChecked){
            trackEvent("small_Win_on");
        }else{
            trackEvent("small_Win_off");
        }
    }

    /**
     * Marks a change but logs no event.
     */
    final void setMiniVideoAutoPlay(boolean isChecked) {
        settingChanged = true;
        appData.setMiniVideoAutoPlayEnabled(isChecked);
    }

    /**
     * fontSizeIndex is a dialog position and must be a valid index into fontSizeLabels. The same
     * holds for the three text updaters below with their own arrays.
     */
    protected void updateFontSizeText() {
        fontSizeText.setText(fontSizeLabels[fontSizeIndex]);
    }

    protected void updateLoadImageText() {
        loadImageText.setText(loadImageLabels[bandwidthIndex]);
    }

    protected void updateRefreshText() {
        refreshListText.setText(refreshLabels[refreshIndex]);
    }

    void updateCommentText() {
        listCommentModeText.setText(commentLabels[commentIndex]);
    }

    /**
     * BaseAppData refresh callback. Only the new-version dot depends on it in this screen.
     */
    @Override
    public void refresh() {
        updateNewVersionDot();
    }

    /**
     * Ignored once the views are no longer valid. Otherwise the dot is redrawn to match the update
     * state.
     */
    @Override
    public void onCheckVersionDone() {
        if (!isViewValid())
            return;
        updateNewVersionDot();
    }

    /**
     * Records the clear time and installs a new AppImageLoader on appData, so later image loads
     * use a loader built after the clear. Skipped when views are invalid or appData is missing.
     */
    @Override
    public void onClearCacheDone() {
        if (!isViewValid() || appData == null)
            return;
        appData.setLastClearCacheTime(System.currentTimeMillis());

        appData.setImageLoader(new AppImageLoader(this));
    }

    /**
     * The dot shows only when an UpdateManager instance exists and reports an available update. In
     * every other case it is hidden.
     */
    private void updateNewVersionDot() {
        if (isFinishing2())
            return;

        UpdateManager manager = UpdateManager.getInstance();
        if (manager != null
                && manager.isUpdateAvailable()) {
            newVersionDot.setVisibility(View.VISIBLE);
        } else {
            newVersionDot.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the setting_app_recommend entry and binds it to the recommendation row. Returns
     * early when finishing or when the resolver or row is missing.
     */
    private void refreshRecommendation() {
        if (isFinishing2())
            return;
        AdUriResolver resolver = AdUriResolver.getInstance(this);
        if (resolver == null || recommendationLayout == null)
            return;
        bindRecommendation(resolver.getAd("setting_app_recommend", null),
                recommendationLayout);
    }

    /**
     * An invalid recommendation hides the row. A valid one is stored as the row's tag under the
     * R.id.recommendation key, which onRecommendClick reads back.
     */
    private void bindRecommendation(AdUriResolver.AppRecommendation recommend, View v) {
        if (!isValidRecommendation(recommend)) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setTag(R.id.recommendation, recommend);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * A missing or wrong-typed tag does nothing and logs no event. Any exception while handling
     * the click is swallowed.
     */
    void onRecommendClick(View v) {
        try {
            if (isFinishing2())
                return;
            Object tag = v.getTag(R.id.recommendation);
            if (tag == null || !(tag instanceof AdUriResolver.AppRecommendation))
                return;
            trackEvent("recommend_button");
            ArticleAppData.handleAdAreaClick(this, (AdUriResolver.AppRecommendation) tag);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Valid only when the key equals setting_app_recommend and the type is own_applist or wap_app.
     * Any other type hides the row.
     */
    private boolean isValidRecommendation(AdUriResolver.AppRecommendation recommend) {
        return recommend != null
                && "setting_app_recommend".equals(recommend.key)
                && ("own_applist".equals(recommend.type)
                || "wap_app".equals(recommend.type));
    }

    /**
     * Logs the event before delegating the clear to actionHelper.
     */
    final void clearCache() {
        trackEvent("clear_cache");
        actionHelper.clearCache();
    }

    final void checkVersion() {
        trackEvent("check_version");
        actionHelper.checkVersion();
    }

    /**
     * Cancel has no listener and only dismisses the dialog. Only confirm reaches
     * clearCacheClickListener.
     */
    final void showClearCacheDialog() {
        AlertDialogs.AlertDialogBuilder adb = LoginDialogFactory.createBuilder(this);
        adb.setTitle(R.string.tip);
        adb.setMessage(R.string.hint_confirm_clear);
        adb.setNegativeButton(R.string.cancel, null);
        adb.setPositiveButton(R.string.confirm, clearCacheClickListener);
        adb.setCancelable(true);
        adb.show();
    }


    /**
     * Both buttons get their own listener objects holding this activity, and the dialog can also
     * be dismissed by cancelling.
     */
    final void showInteractiveDialog() {
        AlertDialogs.AlertDialogBuilder adb = LoginDialogFactory.createBuilder(this);
        adb.setTitle(R.string.tip);
        adb.setMessage(R.string.hint_interactive_setting);
        adb.setNegativeButton(R.string.cancel, new InteractiveCancelListener(this));
        adb.setPositiveButton(R.string.close, new InteractiveCloseListener(this));
        adb.setCancelable(true);
        adb.show();
    }

    /**
     * Preselects the current dialog position, not the stored value. The choice arrives through
     * RefreshDialogListener.
     */
    void showRefreshDialog() {
        int curIndex = refreshIndex;
        AlertDialogs.AlertDialogBuilder adb = LoginDialogFactory.createBuilder(this);
        adb.setTitle(R.string.setting_refresh_list);
        adb.setSingleChoiceItems(R.array.refresh_list_choices, curIndex, new RefreshDialogListener(this));
        adb.setCancelable(true);
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    void showLoadImageDialog() {
        int curIndex = bandwidthIndex;
        AlertDialogs.AlertDialogBuilder adb = LoginDialogFactory.createBuilder(this);
        if (customLoadImage) {
            adb.setTitle(R.string.setting_load_image_custom);
        } else {
            adb.setTitle(R.string.setting_load_image);
        }
        adb.setSingleChoiceItems(R.array.load_image_choices, curIndex, new LoadImageDialogListener(this));
        adb.setCancelable(true);
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    void showFontSizeDialog() {
        int curIndex = fontSizeIndex;
        AlertDialogs.AlertDialogBuilder adb = LoginDialogFactory.createBuilder(this);
        adb.setTitle(R.string.setting_font_size);
        adb.setSingleChoiceItems(R.array.fontsize_choices, curIndex, new FontSizeDialogListener(this));
        adb.setCancelable(true);
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    /**
     * The preselected item is commentIndex, which init derived from the stored preference through
     * commentValues.
     */
    void showCommentDialog() {
        int curIndex = commentIndex;
        AlertDialogs.AlertDialogBuilder adb = LoginDialogFactory.createBuilder(this);
        adb.setTitle(R.string.setting_list_comment);
        adb.setSingleChoiceItems(R.array.list_comment_choices, curIndex, new ListCommentDialogListener(this));
        adb.setCancelable(true);
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    /**
     * Indexes outside the table are ignored entirely. Example: index 0 logs list_comment_off,
     * stores commentValues[0] = 2 and shows commentLabels[0].
     */
    void onCommentModeSelected(int modeIndex) {
        if (modeIndex >= 0 && modeIndex < commentValues.length) {
            if (modeIndex == 0) {
                trackEvent("list_comment_off");
            } else if (modeIndex == 1) {
                trackEvent("list_comment_friend");
            } else if (modeIndex == 2) {
                trackEvent("list_comment_all");
            }
            settingChanged = true;
            commentIndex = modeIndex;
            appData.setListCommentPref(commentValues[modeIndex]);
            updateCommentText();
        }
    }

    /**
     * Example: index 3 logs font_extra_large and stores fontSizeValues[3] = 3. Index 0 stores 1
     * and index 1 stores 0.
     */
    protected void onFontSizeSelected(int modeIndex) {
        if (modeIndex >= 0 && modeIndex < fontSizeValues.length) {
            if (modeIndex == 0) {
                trackEvent("font_small");
            } else if (modeIndex == 1) {
                trackEvent("font_middle");
            } else if (modeIndex == 2) {
                trackEvent("font_big");
            } else if (modeIndex == 3) {
                trackEvent("font_extra_large");
            }
            settingChanged = true;
            fontSizeIndex = modeIndex;
            appData.setFontSizePref(fontSizeValues[modeIndex]);
            updateFontSizeText();
        }
    }

    /**
     * Example: index 0 logs bandwidth_big and stores bandwidthValues[0] = 1, and index 1 stores 0.
     */
    void onBandwidthSelected(int modeIndex) {
        if (modeIndex >= 0 && modeIndex < bandwidthValues.length) {
            if (modeIndex == 0) {
                trackEvent("bandwidth_big");
            } else if (modeIndex == 1) {
                trackEvent("bandwidth_normal");
            } else if (modeIndex == 2) {
                trackEvent("bandwidth_small");
            }
            settingChanged = true;
            bandwidthIndex = modeIndex;
            appData.setLoadImagePref(bandwidthValues[modeIndex]);
            updateLoadImageText();
        }
    }

    /**
     * Example: index 2 logs refresh_manual and stores refreshValues[2] = 2, and index 0 stores 1.
     */
    void onRefreshModeSelected(int modeIndex) {
        if (modeIndex >= 0 && modeIndex < refreshValues.length) {
            if (modeIndex == 0) {
                trackEvent("refresh_auto");
            } else if (modeIndex == 1) {
                trackEvent("refresh_wifi");
            } else if (modeIndex == 2) {
                trackEvent("refresh_manual");
            }
            settingChanged = true;
            refreshIndex = modeIndex;
            appData.setRefreshListPref(refreshValues[modeIndex]);
            updateRefreshText();
        }
    }

}
