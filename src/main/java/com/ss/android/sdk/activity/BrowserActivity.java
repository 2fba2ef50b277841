package com.ss.android.sdk.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ss.android.newmedia.R;

/**
 * Shows a web page: the intent's data URL, with the extra "title" as title (or the page's own
 * title when there is none). Back goes back in the page's history first.
 */
public class BrowserActivity extends BaseThemedActivity {

    protected WebFragment webFragment;

    @Override
    protected void init() {
        Uri data = getIntent().getData();
        String title = getIntent().getStringExtra("title");
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
        webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.browser_fragment);
        if (webFragment == null && data != null) {
            Bundle args = new Bundle();
            args.putString("bundle_url", data.toString());
            args.putBoolean("bundle_user_webview_title", title == null);
            webFragment = new WebFragment();
            webFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.browser_fragment, webFragment).commit();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.sdk_browser_activity;
    }

    @Override
    public void onBackPressed() {
        WebView webView = webFragment != null && webFragment.isActive() ? webFragment.webView : null;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
