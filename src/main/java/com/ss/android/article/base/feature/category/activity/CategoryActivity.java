/*
 * Shows one category's feed on its own screen. init reads the launch intent and finishes early for
 * an unsupported type or a missing name or URL. It then takes the CategoryItem from
 * CategoryManager, or builds one from the extras, and initViews sets the title, the optional
 * subscribe bar and the content fragment. A type 5 category gets a CategoryBrowserFragment that
 * loads its web URL with a day/night fragment appended, and the other accepted types get an
 * ArticleRecentFragment. Entry is logged as a plain "enter" event and as a category event whose
 * label depends on the list type and the source category.
 */
package com.ss.android.article.base.feature.category.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.category.download.CategoryManager;
import com.ss.android.article.base.feature.article.CategoryItem;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.article.base.feature.video.VideoBaseActivity;
import com.ss.android.article.base.feature.game.CocosPlayProxy;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.sdk.app.ThemeResolver;

import org.json.JSONObject;

public class CategoryActivity extends VideoBaseActivity {

    /**
     * The list type records where the user came from, and getClickEventName turns it into a log
     * label. LIST_TYPE_NONE is the default when the extra is absent and gives an empty label.
     */
    public static final int LIST_TYPE_NONE = -1;
    public static final int LIST_TYPE_HEADLINE = 1; //头条
    public static final int LIST_TYPE_FAVORITE = 2; //收藏列表
    public static final int LIST_TYPE_SEARCH = 3; //搜索列表
    public static final int LIST_TYPE_PGC = 4; //PGC列表

    /**
     * Intent extra keys read in init; "category", "name" and "web_url" are read as literals there.
     */
    protected static final String EXTRA_LIST_TYPE = "list_type";
    protected static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_FROM_CATEGORY = "from_category";
    protected static final String EXTRA_GD_EXT_JSON = "gd_ext_json";
    protected static final String EXTRA_TYPE = "type";
    protected static final String EXTRA_FLAG = "flag";
    protected static final String EXTRA_ENTER_FROM = "enter_from";
    protected static final String EXTRA_SUPPORT_SUBSCRIBE = "support_subscribe";
    protected static final String EXTRA_EXTRA = "extra";

    private int listType;
    private long categoryId;
    private String fromCategory;
    private String enterFrom;
    private String extra;
    /**
     * Tag for every event this screen logs, both in logEvent and in logCategoryEvent; the
     * constructor sets it to "channel_detail".
     */
    private String eventTag;

    private ArticleAppData appConfig;
    private PopupHelper indicatorHelper;
    private boolean supportSubscribe;
    CategoryManager categoryManager;
    CategoryItem category;
    View subscribeLayout;
    private TextView subscribeHint;
    private TextView subscribeButton;
    /**
     * Created by the first showCategoryFragment call; while it is non-null, later calls only show
     * the existing fragment again.
     */
    private Fragment currentFragment = null;

    public CategoryActivity() {
        eventTag = "channel_detail";
    }

    /**
     * Creates the PopupHelper lazily and shows it anchored on the title. It does nothing when the
     * views are no longer valid or there is no title view.
     */
    final void updateIndicator(int style, int duration) {
        if (!isViewValid()) {
            return;
        }
        if (indicatorHelper == null) {
            indicatorHelper = new PopupHelper(this);
        }
        if (titleView != null) {
            indicatorHelper.show(titleView, style, duration);
        }
    }

    private void logEvent(String label) {
        EventLogger.onEvent(this, eventTag, label);
    }

    private void initViews() {
        titleView.setText(category.getDisplayName() + getString(R.string.category_suffix));
        backButton.setOnClickListener(new BackClickListener(this));
        // Initialize subscribe layout.
        subscribeLayout = findViewById(R.id.subscribe_layout);
        subscribeHint = (TextView) findViewById(R.id.subscribe_hint);
        subscribeButton = (TextView) findViewById(R.id.subscribe_btn);
        // The subscribe bar appears only when the intent enabled subscribing and the category is
        // neither visible in CategoryManager nor a key in its subscribed map. The views are looked
        // up in both cases so that refreshTheme can always style them.
        if (supportSubscribe && !categoryManager.isVisible(category.category) &&
                !categoryManager.subscribed.containsKey(category.category)) {
            subscribeLayout.setVisibility(View.VISIBLE);
            subscribeButton.setOnClickListener(new SubscribeClickListener(this));
        } else {
            subscribeLayout.setVisibility(View.GONE);
        }
        // Runs last, because the fragment arguments read the category resolved in init.
        showCategoryFragment();
    }

    private void showCategoryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only the first call builds the fragment and places it in article_layout.
        if (currentFragment == null) {
            if (category.type == 5) {
                // tt_daymode is 0 in night mode and 1 in day mode.
                int daymode = appConfig.isNightMode() ? 0 : 1;
                String url = category.web_url;
                StringBuilder builder = new StringBuilder(url == null ? "" : url);
                if (url == null || url.indexOf('#') <= 0) {
                    builder.append("#");
                } else {
                    builder.append("&");
                }
                builder.append("tt_daymode=").append(daymode);
                url = builder.toString();
                final boolean supportJs = category.supportJs();
                Bundle bundle = new Bundle();
                bundle.putString("category", category.category);
                bundle.putBoolean("use_info_structure", false);
                bundle.putInt("categorytype", category.type);
                bundle.putBoolean("support_js", supportJs);
                bundle.putString("bundle_url", url);
                bundle.putBoolean("bundle_no_hw_acceleration", true);
                // The day/night flag is the inverse of support_js, so pages marked as supporting
                // JS get it switched off.
                bundle.putBoolean("bundle_use_day_night", !supportJs);
                currentFragment = new CategoryBrowserFragment();
                currentFragment.setArguments(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("category", category.category);
                bundle.putBoolean("use_info_structure", false);
                bundle.putInt("categorytype", category.type);
                // The extra string is forwarded only when it is non-empty.
                if (!StringUtils.isEmpty(extra)) {
                    bundle.putString(EXTRA_EXTRA, extra);
                }
                currentFragment = new ArticleRecentFragment();
                currentFragment.setArguments(bundle);
            }
            ft.replace(R.id.article_layout, currentFragment);
        }
        // show and commit run on every call, including when the fragment already exists.
        ft.show(currentFragment);
        ft.commit();
    }

    /**
     * Called from onPause; it does nothing when the popup was never created or the views are no
     * longer valid.
     */
    private void stopIndicator() {
        if (!isViewValid() || indicatorHelper == null) {
            return;
        }
        indicatorHelper.dismiss();
    }

    @Override
    protected void init() {
        super.init();
        JSONObject logJson = null;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        listType = intent.getIntExtra(EXTRA_LIST_TYPE, LIST_TYPE_NONE);
        categoryId = intent.getLongExtra(EXTRA_CATEGORY_ID, 0);
        fromCategory = intent.getStringExtra(EXTRA_FROM_CATEGORY);
        String gdExtJson = intent.getStringExtra(EXTRA_GD_EXT_JSON);
        // A missing type defaults to 4.
        int type = intent.getIntExtra(EXTRA_TYPE, 4);
        String categoryString = intent.getStringExtra("category");
        String nameString = intent.getStringExtra("name");
        String webUrl = intent.getStringExtra("web_url");
        int extraFlag = intent.getIntExtra(EXTRA_FLAG, 0);
        boolean support_subscribe = intent.getBooleanExtra(EXTRA_SUPPORT_SUBSCRIBE, false);
        enterFrom = intent.getStringExtra(EXTRA_ENTER_FROM);
        extra = intent.getStringExtra(EXTRA_EXTRA);
        // Accepts only types 1, 3, 4 and 5 and requires both a category key and a name; type 5
        // also needs a web URL. For example, type 2, or type 5 without "web_url", finishes before
        // any view is set up.
        if ((type != 4 && type != 3 && type != 1 && type != 5) ||
                StringUtils.isEmpty(categoryString) || StringUtils.isEmpty(nameString) ||
                (type == 5 && StringUtils.isEmpty(webUrl))) {
            finish();
            return;
        }
        appConfig = ArticleAppData.getInstance();
        supportSubscribe = support_subscribe;
        categoryManager = CategoryManager.getInstance(this);
        // A category already known to CategoryManager wins. The intent's type, flags, id and URL
        // are used only to build a fallback item, with empty strings for its two middle
        // constructor arguments.
        category = categoryManager.getCategory(categoryString);
        if (category == null) {
            category = new CategoryItem(type, categoryString, nameString, "", "", webUrl);
            category.flags = extraFlag;
            category.id = categoryId;
        }
        // initViews depends on category, categoryManager, appConfig and supportSubscribe, which
        // are all assigned above.
        initViews();
        logEvent("enter");
        if (!StringUtils.isEmpty(enterFrom)) {
            logEvent("enter_from_" + enterFrom);
        }
        // When gd_ext_json fails to parse, the error is logged and logJson stays null, but the
        // category event below is still sent.
        if (!StringUtils.isEmpty(gdExtJson)) {
            try {
                logJson = new JSONObject(gdExtJson);
            } catch (Exception e) {
                // JSONException would be catched
                Logger.e("CategoryActivity", "exception in init : " + e.toString());
            }
        }
        // The group id is always 0 for entering a category screen.
        logCategoryEvent(eventTag, categoryId, 0L, logJson);
        CocosPlayProxy gameProxy = CocosPlayProxy.getInstance(this);
        // getInstance may return null, and binding is skipped in that case.
        if (gameProxy != null) {
            this.bindCocosPlay(gameProxy);
        }
    }

    /**
     * Sends the event with the label from getClickEventName. Only an empty tag stops it, so an
     * empty label is still logged.
     */
    protected void logCategoryEvent(String tag, long categoryId, long groupid, JSONObject extraJson) {
        String label = getClickEventName();
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        EventLogger.onEvent(this, tag, label, categoryId, groupid, extraJson);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.category_activity;
    }

    /**
     * Colours are resolved for the current nightMode. The method expects initViews to have
     * assigned the subscribe views already.
     */
    @Override
    protected void refreshTheme() {
        super.refreshTheme();
        Resources res = getResources();
        subscribeLayout.setBackgroundColor(res.getColor(
                ThemeResolver.resolve(R.color.subscribe_category_bar_bg, nightMode)));
        subscribeHint.setTextColor(res.getColor(
                ThemeResolver.resolve(R.color.subscribe_category_text, nightMode)));
        subscribeButton.setTextColor(res.getColor(
                ThemeResolver.resolve(R.color.subscribe_category_text, nightMode)));
        subscribeButton.setBackgroundResource(
                ThemeResolver.resolve(R.drawable.btn_subscribe_category, nightMode));
    }

    @Override
    protected int getDayBackgroundColor() {
        return R.color.activity_bg_color;
    }

    @Override
    protected int getNightBackgroundColor() {
        return R.color.activity_bg_color_night;
    }

    /**
     * Some example mappings: a headline list from "__all__" gives "click_headline", one from
     * "tech" gives "click_tech", and one with no source category gives "".
     */
    protected String getClickEventName() {
        String label = "";
        if (listType == LIST_TYPE_HEADLINE) {
            if ("__all__".equals(fromCategory)) {
                label = "click_headline";
            } else if (!StringUtils.isEmpty(fromCategory)) {
                label = "click_" + fromCategory;
            }
        } else if (listType == LIST_TYPE_SEARCH) {
            label = "click_search";
        } else if (listType == LIST_TYPE_PGC) {
            label = "click_pgc_list";
        } else if (listType == LIST_TYPE_FAVORITE) {
            label = "click_favorite";
        }
        return label;
    }

    @Override
    public void onBackPressed() {
        // Guards against handling back again while the activity is already finishing.
        if (!isFinishing()) {
            Intent intent = null;
            // When this activity is the root of its task, the app's launch intent is taken before
            // finishing and started afterwards. This keeps back from leaving the task with no
            // activity.
            if (isTaskRoot()) {
                intent = IntentUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        // The indicator popup is dismissed before the pause reaches the base class.
        stopIndicator();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The local-news display name can change after init, so the title is rebuilt on each
        // resume. An empty name keeps the old title.
        if ("news_local".equals(category.category)) {
            String displayName = category.getDisplayName();
            if (!StringUtils.isEmpty(displayName)) {
                titleView.setText(displayName + getString(R.string.category_suffix));
            }
        }
    }

    /** The game engine's proxy of this screen: none in this build (CocosPlayProxy gives null). */
    void bindCocosPlay(CocosPlayProxy proxy) {
    }
}
