/*
 * Activity that shows the server's app recommendation page in a WebView it builds in code, without
 * a layout resource.
 */
package com.ss.android.article.base.feature.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.android.article.base.feature.app.constant.Constants;

/**
 * The recommended apps ("applist" links): the app recommendation page of the server.
 */
public class RecommendActivity extends FragmentActivity {
    /**
     * The address is built once, when the class is initialized.
     */
    static final String RECOMMEND_URL = Constants.url("/2/wap/app_recommend/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Setting a plain WebViewClient keeps the links the user follows loading inside this
        // WebView rather than in an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(RECOMMEND_URL);
    }
}
