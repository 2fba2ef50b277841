package com.ss.android.article.base.feature.detail.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The web view client of the page: tells the page of its loads; remembers the url it loads. */
class WebClientHelper extends WebViewClient {
    private final DetailActivity activity;
    String url;

    WebClientHelper(DetailActivity activity) {
        this.activity = activity;
    }

    void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.handlePageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.handlePageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return activity.handleUrlLoading(view, url);
    }
}
