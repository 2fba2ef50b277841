/*
 * Hosts a web page listing media accounts to subscribe to, with a search button in the title bar.
 * init reads the list context from the Intent and logs an add_entry event. It then loads the
 * Intent's data URL into a browser fragment, finishing instead if the URL is invalid. The fragment
 * is held weakly, so back presses step through its page history while it is alive and active, and
 * otherwise leave the screen.
 */
package com.ss.android.article.base.feature.pgc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;

import com.ss.android.article.base.R;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.activity.WebFragment;
import com.ss.android.sdk.app.ThemeResolver;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PgcListActivity extends BaseThemedActivity {

    private static final String TAG = "PgcListActivity";

    private static final String EXTRA_LIST_TYPE = "list_type";
    private static final String EXTRA_FROM_CATEGORY = "from_category";
    private static final String EXTRA_GD_EXT_JSON = "gd_ext_json";

    private int listType; // type of activity where the PgcListActivity is
                          // launched from
    private String fromCategory;
    private JSONObject extJson;
    
    /**
     * Weak reference: once the fragment is gone, getWebView returns null and back presses simply
     * close the screen.
     */
    private WeakReference<WebFragment> webFragmentRef;

    /**
     * Returns the fragment's web view only while the fragment exists and reports itself active,
     * otherwise null.
     */
    private WebView getWebView() {
        WebFragment webFragment = null;
        if (webFragmentRef != null) {
            webFragment = webFragmentRef.get();
        }
        if (webFragment != null && webFragment.isActive()) {
            return webFragment.webView;
        }
        return null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyThemeSettings();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // The title bar views are used only after super.init(). The add_entry event fires in
        // readIntentData even when the URL later proves invalid and the screen finishes.
        super.init();
        readIntentData();
        titleView.setText(getString(R.string.title_add_subscribe_page));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0,
                0, R.drawable.ic_subscibe_search,
                0);
        rightButton.setOnClickListener(new OpenSearchListener(this));
        
        String url = getIntent().getDataString();
        // An invalid or missing data URL closes the screen before any fragment is added.
        if (!ErrorHelper.isValidUrl(url)) {
            finish();
            return;
        }
        
        // Fragment arguments: the page URL, no toolbar, and the web view title flag turned off.
        Bundle args = new Bundle();
        args.putString("bundle_url", url);
        args.putBoolean("show_toolbar", false);
        args.putBoolean("bundle_user_webview_title", false);
        
        WebFragment fragment = createFragment();
        webFragmentRef = new WeakReference<WebFragment>(fragment);
        
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.browser_fragment, fragment);
        fragmentTransaction.commit();
    }

    public void sendSubscriptionEvent(String label) {
        EventLogger.onEvent(this,
                "subscription", label);
    }

    /**
     * Logs eventTag with the list-derived label; an empty tag logs nothing.
     */
    protected void sendSourceEvent(String eventTag, long mId, long extValue, JSONObject json) {
        String source = getEventSource();
        if (StringUtils.isEmpty(eventTag)) {
            return;
        }
        EventLogger.onEvent(this, eventTag, source, mId, extValue, json);
    }

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        // Swaps the search icon for its day or night variant, guarded against the button not yet
        // existing.
        if (rightButton != null) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    ThemeResolver.getThemedResId(R.drawable.ic_subscibe_search,
                            nightMode), 0);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pgc_list_activity;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.activity_bg_color;
    }

    @Override
    protected int getNightBackgroundColorRes() {
        return ThemeResolver.getThemedResId(R.color.activity_bg_color, true);
    }

    /**
     * A missing list type defaults to -1, which makes getEventSource return an empty label. Bad
     * JSON is only logged and leaves extJson null.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            listType = intent.getIntExtra(EXTRA_LIST_TYPE, -1);
            fromCategory = intent.getStringExtra(EXTRA_FROM_CATEGORY);
            String jsonString = intent.getStringExtra(EXTRA_GD_EXT_JSON);
            if (!StringUtils.isEmpty(jsonString)) {
                try {
                    extJson = new JSONObject(jsonString);
                } catch (JSONException e) {
                    Logger.e(TAG, "exception in initData " + e.toString());
                }
            }
            sendSourceEvent("add_entry", 0L, 0L, extJson);
        }
    }

    /**
     * Overridable factory; by default it builds a browser fragment through fragmentFactory.
     */
    protected WebFragment createFragment() {
        return fragmentFactory.createBrowserFragment();
    }

    public void openSearch() {
        sendSubscriptionEvent("search");
        Intent intent = new Intent(this, PgcSearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getEnvironmentType() {
        return BaseAppData.getInstance().getAppEnvironmentType();
    }

    /**
     * Same mapping as the profile screen. Example: listType 4 gives click_pgc_list, and listType 1
     * with a null category gives an empty label.
     */
    protected String getEventSource() {
        String source = "";
        if (StringUtils.isEmpty(source)) {
            if (listType == 1) {
                if ("__all__".equals(fromCategory)) {
                    source = "click_headline";
                } else {
                    if (!StringUtils.isEmpty(fromCategory)) {
                        source = "click_" + fromCategory;
                    }
                }
            } else if (listType == 3) {
                source = "click_search";
            } else if (listType == 4) {
                source = "click_pgc_list";
            } else if (listType == 2) {
                source = "click_favorite";
            }
        }
        return source;
    }

    /**
     * Steps back through the web history while possible. Otherwise the activity finishes, and if
     * it was the task's root it first fetches the app's launch intent and starts it after
     * finishing, so the app's main screen opens.
     */
    public void onBackPressed() {
        if (!isFinishing()) {
            final WebView webView = getWebView();
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                Intent intent = null;
                if (isTaskRoot()) {
                    intent = IntentUtils.getLaunchIntent(this, getPackageName());
                }
                finish();
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }
}
