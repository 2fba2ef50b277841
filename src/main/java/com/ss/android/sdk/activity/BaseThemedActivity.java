package com.ss.android.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.app.AccountManager;

/**
 * A screen with the app's title bar (back, title, a right text and a progress bar, the layout
 * sdk_title_bar) that follows night mode: it sets the layout, finds the title bar, calls
 * {@link #init()} and colours the window for day or night.
 * <p>
 * The hooks have the names the screens give them: the layout is getLayoutId, getLayoutRes or
 * getLayout; the day background getWindowBgColor, getBackgroundColorRes, getDayBackgroundColor
 * or getDayBackgroundRes; the night one likewise.
 */
public class BaseThemedActivity extends BaseActivity {

    /** Makes the web pages a screen hosts. */
    public static class BrowserFragmentFactory {
        public WebFragment createBrowserFragment() {
            return new WebFragment();
        }
    }

    protected final BrowserFragmentFactory fragmentFactory = new BrowserFragmentFactory();

    protected ArticleAppData appData;
    /** The account of the app. */
    protected AccountManager accountData;
    protected View titleBar;
    protected View backView;
    protected TextView titleView;
    /** The title view, under the name some screens use. */
    protected TextView titleLabel;
    protected View backButton;
    protected TextView leftButton;
    protected TextView rightButton;
    protected TextView rightTextView;
    protected TextView sortLabelView;
    protected ProgressBar loadingBarView;
    protected View rootView;
    private ListAdapter boundAdapter;
    protected boolean nightMode;
    /** Same as {@link #nightMode}. */
    protected boolean nightModeEnabled;
    /** 0 while the screen is set up and alive; colours are only refreshed then. */
    protected int themeState = -1;
    /** Nonzero while a theme change waits for the screen to be set up. */
    protected int pendingTheme = -1;
    protected boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appData = ArticleAppData.getInstance();
        setContentView(getLayoutId());
        rootView = findViewById(R.id.root_view);
        titleBar = findViewById(R.id.title_bar);
        backView = findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        titleLabel = titleView;
        backButton = backView;
        leftButton = backView instanceof TextView ? (TextView) backView : null;
        rightTextView = (TextView) findViewById(R.id.right_text);
        rightButton = rightTextView;
        sortLabelView = rightTextView;
        loadingBarView = (ProgressBar) findViewById(R.id.progressbar);
        if (backView != null) {
            backView.setOnClickListener(v -> onBackClick());
        }
        accountData = AccountManager.getInstance();
        initDependencies();
        initialize();
        // A screen that found nothing to show finishes while it sets up; it is not themed.
        if (isFinishing()) {
            return;
        }
        themeState = 0;
        pendingTheme = 0;
        // Themed on the first onResume, once the subclass's onCreate has found its views.
        nightMode = !appData.isNightMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appData != null && nightMode != appData.isNightMode()) {
            refreshViews();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Sets the window theme for the app's night mode; screens call it before super.onCreate,
     * while the window is not made yet.
     */
    protected void applyThemeSettings() {
        setTheme(ArticleAppData.getInstance().isNightMode() ? R.style.sdk_activity_theme_night : R.style.sdk_activity_theme);
    }

    /** The environment (0 production) the screen's web pages are for. */
    protected int getEnvironmentType() {
        return 0;
    }

    /** Makes the screen's helpers; runs before {@link #initialize()}. */
    protected void initDependencies() {
    }

    /** Sets the screen up once its layout is in place. */
    protected void initialize() {
        init();
    }

    protected void init() {
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return getLayoutRes();
    }

    protected int getLayoutRes() {
        return getLayout();
    }

    protected int getLayout() {
        return R.layout.sdk_themed_activity;
    }

    protected int getWindowBgColor() {
        return getBackgroundColorRes();
    }

    protected int getBackgroundColorRes() {
        return getDayBackgroundColor();
    }

    protected int getDayBackgroundColor() {
        return getDayBackgroundRes();
    }

    protected int getDayBackgroundRes() {
        return R.color.sdk_activity_bg;
    }

    protected int getWindowBgColorNight() {
        return getWindowBgNightColor();
    }

    protected int getWindowBgNightColor() {
        return getNightBackgroundColorRes();
    }

    protected int getNightBackgroundColorRes() {
        return getNightBackgroundColor();
    }

    protected int getNightBackgroundColor() {
        return getNightBackgroundRes();
    }

    protected int getNightBackgroundRes() {
        return R.color.sdk_activity_bg_night;
    }

    /** The index of the colour theme; 1 is the default one. */
    protected int getThemeIndex() {
        return getThemeMode();
    }

    protected int getThemeMode() {
        return 1;
    }

    protected boolean isSwipeEnabled() {
        return isUseSwipe();
    }

    protected boolean isUseSwipe() {
        return false;
    }

    /** Whether the screen may be closed by swiping it away. */
    public boolean supportsSlideBack() {
        return isSwipeEnabled();
    }

    protected void onBackClick() {
        onBackButton();
    }

    protected void onBackButton() {
        onBackPressed();
    }

    /** Called once the screen made the adapter of its list. */
    protected void onAdapterCreated(ListAdapter adapter) {
    }

    /** Reads night mode again and recolours the screen. */
    protected void refreshViews() {
        boolean night = appData != null && appData.isNightMode();
        if (night == nightMode && themeState == 0 && isThemeReady()) {
            return;
        }
        nightMode = night;
        nightModeEnabled = night;
        applyTheme();
    }

    public boolean isThemeReady() {
        return themeState == 0 && !destroyed;
    }

    /**
     * Recolours the window and the title bar for {@link #nightMode}. Package-private, so that
     * screens of other packages may have their own private applyTheme.
     */
    void applyTheme() {
        int bg = nightMode ? getWindowBgColorNight() : getWindowBgColor();
        View content = rootView != null ? rootView : findViewById(android.R.id.content);
        if (content != null && bg != 0) {
            content.setBackgroundResource(bg);
        }
        if (titleBar != null) {
            titleBar.setBackgroundResource(nightMode ? R.color.sdk_title_bar_bg_night : R.color.sdk_title_bar_bg);
        }
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(nightMode ? R.color.sdk_title_text_night : R.color.sdk_title_text));
        }
        if (boundAdapter instanceof BaseAdapter) {
            ((BaseAdapter) boundAdapter).notifyDataSetChanged();
        }
        applyNightMode();
        refreshTheme();
        onNightModeChanged();
    }

    protected void onNightModeChanged() {
    }

    /** Whether night mode may be switched now (the screen is set up and alive). */
    protected boolean canToggle() {
        return isThemeReady();
    }

    /** Switches the app's night mode from this screen. */
    public void toggleNightMode() {
        if (!canToggle()) {
            return;
        }
        appData.setNightMode(!appData.isNightMode());
        recreateUi();
    }

    /** Redraws the screen for the current night mode. */
    protected void recreateUi() {
        refreshViews();
    }

    /** The adapter of the screen's list, redrawn when the theme changes. */
    protected void bindListView(ListAdapter adapter) {
        boundAdapter = adapter;
    }

    protected void applyNightMode() {
    }

    protected void refreshTheme() {
    }

    /** Called when the user switched night mode from this screen. */
    public void onThemeChanged() {
        refreshViews();
    }

    public boolean isAlive() {
        return !destroyed && !isFinishing();
    }

    public boolean isDestroyedState() {
        return destroyed;
    }

    protected boolean isFinishing2() {
        return isFinishing() || destroyed;
    }

    public boolean isDetached() {
        return destroyed || isFinishing();
    }

    public void showToast(int iconRes, String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
